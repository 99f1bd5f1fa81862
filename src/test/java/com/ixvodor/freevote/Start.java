/*
 * Maps the screen name from the start.args property to an activity. It then sets up what a host
 * app would: Gad.init, plus a joined current ad, for GadActivity screens, or a user and the phone
 * permission for the offerwall screens. The activity runs under Robolectric with native graphics
 * on a 360x640 dp screen. After idling the main looper for start.seconds, it prints the texts of
 * the window and of every dialog still showing, lists started intents and the last toast, and
 * saves the root view's drawing as a PNG.
 */
package com.ixvodor.freevote;

import static com.ralnezo.sdk.GadRepositoryTest.await;
import static com.ralnezo.sdk.GadRepositoryTest.initGad;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnezo.sdk.Gad;
import com.ralnezo.sdk.repo.GadRepository;
import com.ralnezo.sdk.ui.GadActivity;

import kr.mibemex.offerwall_sdk.Permissions;
import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.screens.ads.AdListActivity;
import kr.mibemex.offerwall_sdk.screens.inquiry.InquiryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

/**
 * The start, not a test (the default test run skips it): `./start <screen> [key=value ...]` plays
 * the host. It starts the stand-in ad server, launches the named screen with the given extras under Robolectric, lets it run for
 * a few seconds, prints the texts it shows and writes a screenshot to target/start-<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Maps screen names to activities; the four GadActivity names are also passed on as the
     * "screen" extra, which selects the screen inside it.
     */
    private static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("banner", BannerActivity.class);
        for (String gadScreen : new String[]{"inquiry", "missions", "rewards", "perform"})
            SCREENS.put(gadScreen, GadActivity.class);
        SCREENS.put("offerwall", AdListActivity.class);
        SCREENS.put("offerwall-inquiry", InquiryActivity.class);
    }

    @Test
    public void start() throws Exception {
        // Arguments are split on whitespace; with no property set, the banner screen starts.
        String[] args = System.getProperty("start.args", "banner").trim().split("\\s+");
        Class<? extends Activity> screen = SCREENS.get(args[0]);
        if (screen == null) {
            // An unknown name fails and lists the known ones.
            throw new IllegalArgumentException("screens: " + SCREENS.keySet());
        }
        AdServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 1; i < args.length; i++) {
            // The split happens at the first "=" only, so a value may contain "="; an argument
            // with no "=" has no second element and throws ArrayIndexOutOfBoundsException.
            String[] extra = args[i].split("=", 2);
            // Whole numbers, negative ones too, become int extras (time=5 gives the int 5);
            // anything else stays a String, and a number too large for an int makes parseInt
            // throw.
            if (extra[1].matches("-?\\d+")) {
                intent.putExtra(extra[0], Integer.parseInt(extra[1]));
            } else {
                intent.putExtra(extra[0], extra[1]);
            }
        }
        if (screen == GadActivity.class) {
            // as a host app: Gad.init first; the ad named by "key" is joined and made current
            intent.putExtra("screen", args[0]);
            initGad("media-1", "start-user");
            String key = intent.getStringExtra("key");
            if (key != null) {
                GadRepository repo = Gad.getRepository();
                // await blocks on each answer in turn, so the join is recorded before the ad is
                // fetched and made current.
                await(repo.checkJoin(key, "F", null));
                repo.setCurrentAdvertisement(await(repo.getAdvertisement(key)).getAdvertisement());
            }
        }
        if (screen == AdListActivity.class || screen == InquiryActivity.class) {
            // as a host app: the user is given; the phone permission was granted unless "denied"
            Settings.getInstance().setUser(RuntimeEnvironment.getApplication(), "start-user", 0, "");
            // A "denied" extra with any value leaves Permissions.REQUIRED ungranted.
            if (!intent.hasExtra("denied"))
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.REQUIRED);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // start.seconds defaults to 3; idling every 50 ms lets results posted to the main thread,
        // such as server answers, run.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 3) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + args[0] + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        // ShadowDialog keeps every dialog ever shown, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        // Drains the queue of started intents, printing each one once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started: " + started);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
        // qualifiers set, at two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        File png = new File("target/start-" + args[0] + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // For a WebView, its last loaded URL is printed instead of page text.
        if (view instanceof WebView) {
            System.out.println("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Empty texts are skipped; buttons and edit fields are TextViews too, so their texts print
        // as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Robolectric tests of GadActivity's screens, chosen by the "screen" extra: the missions and
 * rewards lists, the inquiry form and the perform page. Each test sets up state through the
 * repository with await and launches the screen. Because server answers arrive asynchronously, it
 * then polls with waitUntil while idling the main looper. Dialogs are read and pressed through
 * ShadowDialog's latest dialog, and messages are checked through the latest toast. Stopping
 * AdServer tests the failure paths, and the server is always started again in finally.
 */
package com.ralnezo.sdk.ui;

import static com.ralnezo.sdk.GadRepositoryTest.await;
import static com.ralnezo.sdk.GadRepositoryTest.initGad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ralnezo.sdk.Gad;
import com.ralnezo.sdk.R;
import com.ralnezo.sdk.repo.GadRepository;
import com.ralnezo.sdk.ui.fragment.GadPerformFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GadScreensTest {
    private Application app;
    private GadRepository repo;

    @Before
    public void setUp() throws Exception {
        // A fresh user per test, so joins and completions made by other tests never show.
        app = initGad("media-1", "user-" + System.nanoTime());
        repo = Gad.getRepository();
    }

    private Activity launch(String screen) {
        // The "screen" extra selects which screen GadActivity shows.
        Intent intent = new Intent(app, GadActivity.class).putExtra("screen", screen);
        return Robolectric.buildActivity(GadActivity.class, intent).setup().get();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 10 ms; the final assert fails
        // the test if the condition never held.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is the androidx AlertDialog that these screens show.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Idling after the click lets its posted work, such as dismissing or finishing, run.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back and finish() reach the activity through the main looper. */
    private static boolean finishing(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsLoadShowEmptyAndFail() throws Exception {
        // One joined and completed ad and one submitted mission give each list exactly one row.
        await(repo.checkJoin("ad-install", "F", null));
        await(repo.requestComplete("ad-install", "install"));
        await(repo.submitMission("ad-mission", "id", "done", new okhttp3.MultipartBody.Part[]{
                okhttp3.MultipartBody.Part.createFormData("files", "a.jpg", okhttp3.RequestBody.create(null, new byte[1]))}));
        for (String screen : new String[]{"missions", "rewards"}) {
            Activity activity = launch(screen);
            RecyclerView list = activity.findViewById(screen.equals("missions") ? R.id.mission_list : R.id.reward_list);
            waitUntil(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
            // Measuring and laying out the RecyclerView creates its row views, which do not exist
            // before layout.
            list.measure(0, 0);
            list.layout(0, 0, 720, 1000);
            TextView detail = list.getChildAt(0).findViewById(R.id.detail);
            // The mission row shows its fixed status text; the reward row shows the 100 points as
            // "+100".
            assertEquals(screen.equals("missions") ? "검토 중" : "+100", detail.getText().toString());
        }

        // Re-initialising with a new user who has no rewards makes the rewards screen show its
        // empty view.
        initGad("media-1", "nobody-" + System.nanoTime());
        Activity empty = launch("rewards");
        waitUntil(() -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        AdServer.stop();
        try {
            Activity failed = launch("missions");
            // With the server down, the missions screen shows its error toast and hides the
            // progress view.
            waitUntil(() -> app.getString(R.string.error_msg_get_missions).equals(toast()));
            assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());
        } finally {
            AdServer.start();
        }
    }

    @Test
    public void inquiryHelpTopicsJoinedAdsAndSending() throws Exception {
        // Joining ad-survey and hiding ad-install set up the state that the inquiry screen reads
        // before its spinner holds three items.
        await(repo.checkJoin("ad-survey", "F", null));
        repo.hideAdvertisement("ad-install");
        Activity activity = launch("inquiry");
        MaterialSpinner spinner = activity.findViewById(R.id.spinner_question);
        waitUntil(() -> spinner.getItems().size() == 3);

        // a picked file that is no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri picked = Uri.parse("content://pick/note.txt");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
        // The failed decode shows a fixed toast.
        assertEquals("이미지를 가져올 수 없습니다.", toast());

        // the dropdown leaves the selected entry (the first) out
        spinner.getListView().performItemClick(null, 0, 0);
        // For this entry, the description is the already-joined answer and the send button is
        // gone.
        assertEquals(app.getString(R.string.help_answer_already_joined), ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.inquire).getVisibility());
        spinner.getListView().performItemClick(null, 1, 0);
        TextView edit = activity.findViewById(R.id.edit);
        View inquire = activity.findViewById(R.id.inquire);
        assertEquals(View.VISIBLE, inquire.getVisibility());

        // Sending with no text only shows the hint toast.
        inquire.performClick();
        assertEquals(app.getString(R.string.hint_input_text), toast());

        AdServer.stop();
        edit.setText("no reward yet");
        try {
            // The button is disabled while sending; the failure toast comes after it is enabled
            // again.
            inquire.performClick();
            assertFalse(inquire.isEnabled());
            waitUntil(() -> "전송에 실패 했습니다.".equals(toast()));
            assertTrue(inquire.isEnabled());
        } finally {
            AdServer.start();
        }
        // With the server back, sending succeeds and shows a dialog whose positive button finishes
        // the activity.
        inquire.performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(finishing(activity));

        Activity again = launch("inquiry");
        // clear_hide asks first: the hidden list still holds ad-install until the positive button
        // is pressed.
        again.findViewById(R.id.clear_hide).performClick();
        assertEquals(1, repo.getHiddenList().getValue().size());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(repo.getHiddenList().getValue().isEmpty());
    }

    @Test
    public void performOpensThePageAsksBeforeQuitAndCompletes() throws Exception {
        await(repo.checkJoin("ad-survey", "F", null));
        repo.setCurrentAdvertisement(await(repo.getAdvertisement("ad-survey")).getAdvertisement());
        Activity activity = launch("perform");
        WebView page = activity.findViewById(R.id.web_view);
        // The page URL carries the media key and the ad key as query parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:8642/page/ad-survey?gad_media=media-1&gad_adKey=ad-survey"));

        activity.onBackPressed();
        // Back before completion asks with msg_force_ad_quit; its positive button keeps the page
        // open.
        assertEquals(app.getString(R.string.msg_force_ad_quit), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(finishing(activity));

        ((GadPerformFragment) shadowOf(page).getJavascriptInterface("gad")).complete("done");
        waitUntil(() -> app.getString(R.string.msg_ad_complete).equals(toast()));
        assertTrue(repo.getLocalCompleteList().getValue().contains("ad-survey"));
        // After completion, back finishes the activity with no dialog.
        activity.onBackPressed();
        assertTrue(finishing(activity));

        // On a second perform screen, the negative button of the quit dialog finishes it.
        Activity quitting = launch("perform");
        quitting.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(finishing(quitting));
    }
}

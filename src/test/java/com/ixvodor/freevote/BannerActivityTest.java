/*
 * Robolectric tests of BannerActivity, each started with a "url" extra and a countdown "time"
 * extra. The first test checks that close and back do nothing until the countdown reaches "0" and
 * the close mark appears; after that, close finishes with result 101. The second drives the
 * WebViewClient with market, intent, tel and mailto links, each of which must leave as an
 * ACTION_VIEW intent, while an https link stays in the page. The third checks that every
 * JavaScript confirm and alert is answered, even after finish().
 */
package com.ixvodor.freevote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    private BannerActivity start(int time) {
        // The URL is only recorded as loaded, so nothing needs to answer on that loopback port.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
                .putExtra("url", "http://127.0.0.1:1/page").putExtra("time", time);
        return Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
    }

    @Test
    public void countsDownThenClosesWithResult101() throws Exception {
        BannerActivity activity = start(2);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:1/page", shadowOf(webView).getLastLoadedUrl());

        View close = activity.findViewById(R.id.layoutClose);
        close.performClick();
        activity.onBackPressed();
        // Before the countdown ends, neither the close view nor back finishes the activity.
        assertFalse(activity.isFinishing());

        TextView closeMark = activity.findViewById(R.id.textCloseF);
        long end = System.currentTimeMillis() + 5000;
        // The countdown runs in real time; idling the main looper every 50 ms lets queued
        // main-thread work run, with five seconds as the limit for a two-second count.
        while (closeMark.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", ((TextView) activity.findViewById(R.id.textClose)).getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
        // Close after a full countdown must set result code 101 as well as finish.
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    @Test
    public void linksLeaveTheWebViewThroughIntents() throws Exception {
        BannerActivity activity = start(30);
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Each pair is a link and the data of the ACTION_VIEW intent it must start; an intent:
        // link to a package not installed yet becomes that package's market page.
        String[][] cases = {
                {"market://details?id=com.example", "market://details?id=com.example"},
                {"intent://open#Intent;scheme=example;package=com.example;end", "market://details?id=com.example"},
                {"tel:0212345678", "tel:0212345678"},
                {"mailto:help@example.com", "mailto:help@example.com"},
        };
        for (String[] c : cases) {
            assertTrue(c[0], client.shouldOverrideUrlLoading(webView, c[0]));
            Intent started = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(c[1], started.getDataString());
        }
        // An https link returns false, so the WebView loads it itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertNull(app.getNextStartedActivity());

        // an intent link to an installed app starts only what a browser may, never a named component
        ComponentName main = new ComponentName("com.example", "com.example.Main");
        // Registering com.example with a launcher filter makes that package resolvable for the
        // next intent link.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The link names a component of this app; the intent that starts must have that component
        // cleared and the BROWSABLE category added.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:#Intent;package=com.example;component=com.ixvodor.freevote/.BannerActivity;end"));
        Intent started = app.getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a phone link on a device with nothing to open it
        app.checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves; getting true back
        // shows the link is still consumed without a crash.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
    }

    @Test
    public void thePagesDialogsAlwaysAnswerThePage() {
        BannerActivity activity = start(30);
        WebView webView = activity.findViewById(R.id.webView);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // The shadows of these results record whether cancel() was called, which is what the loop
        // at the end checks.
        JsResult[] answers = {new JsResult(null), new JsResult(null), new JsResult(null)};

        client.onJsConfirm(webView, "", "Sure?", answers[0]);
        // Cancelling the dialog, instead of pressing a button, must still answer the page; an
        // unanswered JavaScript dialog keeps the page's script waiting.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        client.onJsAlert(webView, "", "Done", answers[1]);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // After finish(), the third alert must still be answered, and cancelled, at once.
        activity.finish();
        client.onJsAlert(webView, "", "Bye", answers[2]);
        for (JsResult answer : answers)
            assertTrue(shadowOf(answer).wasCancelled());
    }
}

/*
 * Robolectric tests that drive AdJoiner against a local AdServer. They check what the joiner
 * opens, which dialogs it shows, what it stores in AdRepository and what it reports to its
 * Listener. setUp restarts the server before each test, and the static helpers freshServer, item
 * and waitForDialog are reused by the other test classes here. Every join goes through join, which
 * clears the alert shadow and writes each listener callback into reports as text, so one assertion
 * can compare the whole callback sequence. Results can appear after the call returns, so
 * waitForOpened and waitForDialog poll the main looper for up to ten seconds.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.AdItem;
import kr.mibemex.offerwall_sdk.model.Settings;

@RunWith(RobolectricTestRunner.class)
public class AdJoinerTest {
    private Activity activity;
    /**
     * Listener callbacks in arrival order, as "retry <id>" or "returned <id> <rewarded>". Entries
     * build up across the joins of one test, so later assertions also list the earlier entries.
     */
    private final List<String> reports = new ArrayList<>();

    /** A fresh server, so that no earlier test's joins count. */
    public static void freshServer() throws Exception {
        // Stop comes before start so that joins recorded by an earlier test don't count; each test
        // class here calls this from setUp.
        AdServer.stop();
        AdServer.start();
    }

    /** The ad's row as /sdk/ad/list gives it. */
    public static AdItem item(String adIndex) throws Exception {
        // Fetches up to 1000 rows from offset 0 of the list endpoint, so the returned AdItem
        // carries the server's own fields for that ad.
        JSONArray rows = new ApiCaller(RuntimeEnvironment.getApplication()).execute(new ApiRequest.RequestBuilder("/sdk/ad/list", ApiRequest.ApiMethod.GET)
                .addParam("appcode", "app-1").addParam("offset", "0").addParam("limit", "1000").build()).getJson().getJSONArray("list_data");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("ads_idx").equals(adIndex))
                return new AdItem(rows.getJSONObject(i));
        // An index the list lacks, such as "9999", still gives an item that holds only ads_idx, so
        // a join of an unknown ad can be tested.
        return new AdItem(new JSONObject().put("ads_idx", adIndex));
    }

    public static String waitForDialog() throws InterruptedException {
        // Checks every 10 ms for up to 10 seconds, idling the main looper on each pass so that
        // work posted to it, such as showing a dialog, actually runs.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so a showing progress spinner is skipped and
            // only a message dialog is returned.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog))
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }
        throw new AssertionError("no dialog");
    }

    private AdJoiner join(String adIndex) throws Exception {
        return join(item(adIndex));
    }

    private AdJoiner join(AdItem item) {
        // Cleared so that waitForDialog can't return a dialog left over from an earlier join in
        // the same test.
        ShadowAlertDialog.reset();
        AdJoiner joiner = new AdJoiner(activity, item);
        joiner.setListener(new AdJoiner.Listener() {
            @Override
            public void onJoinRetry(AdItem adItem) {
                reports.add("retry " + adItem.getId());
            }

            @Override
            public void onJoinReturned(AdItem adItem, boolean rewarded) {
                reports.add("returned " + adItem.getId() + " " + rewarded);
            }
        });
        joiner.startJoin();
        return joiner;
    }

    private String waitForOpened() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each opened page is seen
            // exactly once.
            android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null)
                return opened.getDataString();
        }
        throw new AssertionError("nothing opened");
    }

    /**
     * Loads the stored records fresh each time and returns "<status> <type>", or null when the ad
     * has no record.
     */
    private String status(String adIndex) {
        AdRepository repository = new AdRepository();
        repository.load(activity);
        for (Ad ad : repository.getAds())
            if (ad.getAdIndex().equals(adIndex))
                return ad.getStatus() + " " + ad.getAdType();
        return null;
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void joinOpensTheAdRecordsItAndReportsOnResume() throws Exception {
        // The first join of 1002 opens its landing page. Once 1002's package is installed, a
        // second join stops with the already-installed alert and opens nothing.
        join("1002");
        assertEquals("http://127.0.0.1:8642/land/1002", waitForOpened());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.words";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        join("1002");
        assertEquals(activity.getString(R.string.kr_mibemex_offerwall_sdk_alert_already_installed), waitForDialog());

        AdJoiner joiner = join("1001");
        assertEquals("http://127.0.0.1:8642/land/1001", waitForOpened());
        // The join is already stored as status JOIN, type 1, before the user comes back to the
        // app.
        assertEquals("JOIN 1", status("1001"));
        // Coming back reports 1001 as not rewarded; dismissDialogs then closes whatever the joiner
        // still shows.
        joiner.onAppResumed();
        joiner.dismissDialogs();
        assertEquals("[returned 1001 false]", reports.toString());

        // Ad 1003 comes back rewarded, its id is added to the remote rewarded ids in Settings, and
        // no record of it is stored.
        AdJoiner click = join("1003");
        waitForOpened();
        click.onAppResumed();
        assertEquals("[returned 1001 false, returned 1003 true]", reports.toString());
        assertTrue(Settings.getInstance().getRemoteRewardedAdIds().contains("1003"));
        assertNull(status("1003"));
    }

    @Test
    public void serverErrorsAreShownAndMinus104RecordsTheAdComplete() throws Exception {
        // After a first join of 1003, the server refuses the second one with -104. The joiner
        // shows the server's message and stores the ad as COMPLETE_SUCCESS, type 3.
        join("1003");
        waitForOpened();
        join("1003");
        assertEquals("already completed (-104)", waitForDialog());
        assertEquals("COMPLETE_SUCCESS 3", status("1003"));
        // Confirming the -104 alert produces exactly one onJoinRetry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry 1003]", reports.toString());

        // For an unknown index the server's -101 message is shown as it is; 1007 gets the generic
        // join-failed alert instead.
        join("9999");
        assertEquals("no such ad (-101)", waitForDialog());
        join("1007");
        assertEquals(activity.getString(R.string.kr_mibemex_offerwall_sdk_alert_join_failed), waitForDialog());
        // no app opens the join URL: the join fails and its progress closes
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once activity resolution is checked, no app resolves the URL, so opening it fails.
        join("1001");
        assertEquals(activity.getString(R.string.kr_mibemex_offerwall_sdk_alert_join_failed), waitForDialog());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        // The item is fetched while the server is still up, so only the join itself meets the
        // stopped server.
        AdItem signUp = item("1005");
        AdServer.stop();
        try {
            join(signUp);
            assertEquals(activity.getString(R.string.kr_mibemex_offerwall_sdk_alert_server_error), waitForDialog());
        } finally {
            // Restarted in finally so that the next steps and later tests find the server running.
            AdServer.start();
        }
        // With this build fingerprint the join is refused with the emulator message, even though
        // the server is running again.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        join(signUp);
        assertEquals(activity.getString(R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator), waitForDialog());
        // None of the failed joins above called the listener, so only the earlier retry is
        // recorded.
        assertEquals("[retry 1003]", reports.toString());
    }
}

/*
 * Robolectric tests of the AdListFragment inside AdListActivity, run in the Korean locale. They
 * cover the permission flow, the notice and host-message dialogs, paged loading with filtering,
 * the reload button and what tapping a row does. setUp restarts AdServer and resets the Settings
 * singleton's rewarded ids and user, because a singleton can carry state from one test into the
 * next. launch builds the activity through setup and takes the fragment from the content
 * container. Loads finish after the call returns, so loaded and waitUntil poll the main looper.
 * Tests that seed installed packages or stored records do so before launch, so that the first load
 * already filters with them.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import static kr.mibemex.offerwall_sdk.screens.ads.AdJoinerTest.freshServer;
import static kr.mibemex.offerwall_sdk.screens.ads.AdJoinerTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import kr.mibemex.offerwall_sdk.Permissions;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.AdItem;
import kr.mibemex.offerwall_sdk.screens.PermissionActivity;
import kr.mibemex.offerwall_sdk.screens.inquiry.InquiryActivity;
import kr.mibemex.offerwall_sdk.services.AdJoinService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class AdListFragmentTest {
    private Application app;
    private ActivityController<AdListActivity> controller;
    private AdListFragment fragment;

    @Before
    public void setUp() throws Exception {
        freshServer();
        app = RuntimeEnvironment.getApplication();
        kr.mibemex.offerwall_sdk.model.Settings.getInstance().getRemoteRewardedAdIds().clear();
        kr.mibemex.offerwall_sdk.model.Settings.getInstance().setUser(app, "user-1", 30, "F");
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper every 10 ms until the condition holds, giving up after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // Checked again so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private void launch() {
        launch(new Intent(app, AdListActivity.class));
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(AdListActivity.class, intent).setup();
        // The fragment is looked up in the content container, where the activity places it.
        fragment = (AdListFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void loaded() throws InterruptedException {
        // Waits for at least one adapter entry and for no load still running, because a count
        // alone could be read in the middle of a load.
        waitUntil(() -> fragment.adapter.getCount() > 0 && !fragment.loading);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // The adapter's last position is the trailing row that opens the inquiry, not an ad, so it
        // is left out; for example, 96 entries give 95 ids.
        for (int i = 0; i < fragment.adapter.getCount() - 1; i++)
            ids.add(((AdItem) fragment.adapter.getItem(i)).getId());
        return ids;
    }

    private void tap(String id) {
        // A null id taps that trailing row.
        int position = id == null ? fragment.adapter.getCount() - 1 : ids().indexOf(id);
        ListView list = controller.get().findViewById(R.id.list_view);
        list.performItemClick(null, position, position);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Adds one record of type 1 with the given package and status to the stored list and keeps the
     * records already there.
     */
    private static void record(String id, String packageName, Ad.AdStatus status) {
        AdRepository repository = new AdRepository();
        repository.load(RuntimeEnvironment.getApplication());
        repository.add(new Ad(id, 1, "ad " + id, packageName, 10, 0, status));
        repository.save(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutThePermissionTheScreenAsksAndARefusalShowsTheSettingsButton() throws Exception {
        // With no permission granted, launching the list first starts PermissionActivity.
        launch();
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A denial delivered through a separately built PermissionActivity still reaches the
        // fragment, which then shows its permission layout.
        Robolectric.buildActivity(PermissionActivity.class).setup().get()
                .onRequestPermissionsResult(1, Permissions.REQUIRED, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.permissionLayout.getVisibility());
        // The settings button opens the system's application-details screen.
        controller.get().findViewById(R.id.goto_app_setting_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A grant through the same path loads the list.
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        Robolectric.buildActivity(PermissionActivity.class).setup().get()
                .onRequestPermissionsResult(1, Permissions.REQUIRED, new int[]{PackageManager.PERMISSION_GRANTED});
        loaded();
    }

    private long shown(String message) {
        // Counts every alert shown so far with exactly this message, so a repeated dialog raises
        // the count; dialogs that aren't alerts are ignored.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count();
    }

    @Test
    public void aGrantLoadsTheListOnce() throws Exception {
        launch();
        // Built from the intent the list started, so PermissionActivity gets the same extras.
        ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // the system stops the list only behind an opaque screen
        boolean stopped = !permission.get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false);
        // Plays the lifecycle the list goes through behind that screen, so the grant arrives while
        // the list is paused, and stopped if the screen is opaque.
        controller.pause();
        if (stopped) controller.stop();
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        permission.get().onRequestPermissionsResult(1, Permissions.REQUIRED, new int[]{PackageManager.PERMISSION_GRANTED});
        if (stopped) controller.start();
        controller.resume();
        loaded();
        // A single notice shows that the grant and the later resume together loaded the list only
        // once.
        assertEquals(1, shown(app.getString(R.string.kr_mibemex_offerwall_sdk_notice)));

        // a view made again (back from the back stack) still answers a grant once
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        long notices = shown(app.getString(R.string.kr_mibemex_offerwall_sdk_notice));
        // A grant broadcast sent straight to the rebuilt view must load once more and add exactly
        // one notice.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("kr.mibemex.action.permission_check").putExtra("bundle_key_granted", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notices + 1, shown(app.getString(R.string.kr_mibemex_offerwall_sdk_notice)));
    }

    @Test
    public void theHostsMessageShowsWhenTheListOpens() throws Exception {
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        // The host's extra message is shown once when the list opens.
        launch(new Intent(app, AdListActivity.class).putExtra("bundle_key_message", "Welcome"));
        assertEquals(1, shown("Welcome"));
    }

    @Test
    public void adsLoadFilteredPageByPage() throws Exception {
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        // Two installed packages, a JOIN record whose package is installed, a completed record and
        // an ad marked rewarded set up the filtering.
        install("com.example.rival");
        install("com.example.words");
        record("1002", "com.example.words", Ad.AdStatus.JOIN);
        record("2002", "", Ad.AdStatus.COMPLETE_SUCCESS);
        kr.mibemex.offerwall_sdk.model.Settings.getInstance().markRewarded("2001");
        launch();
        loaded();
        List<String> ids = ids();
        // The first six ids skip 1005, 1006, 2001 and 2002, while 1002 stays in the list and is
        // flagged to run its installed package.
        assertEquals("[1001, 1002, 1003, 1004, 1007, 2003]", ids.subList(0, 6).toString());
        assertTrue(((AdItem) fragment.adapter.getItem(1)).isRunPackage());
        // offset counts the server rows fetched (100), while the adapter holds only the rows kept
        // after filtering plus the trailing row (96).
        assertEquals(100, fragment.offset);
        assertFalse(fragment.endReached);
        assertEquals(96, fragment.adapter.getCount());

        ListView list = controller.get().findViewById(R.id.list_view);
        // Selecting the last row asks for the next page; 28 more rows arrive, all of them kept,
        // taking offset from 100 to 128 and the count from 96 to 124, and that page is the last.
        list.setSelection(fragment.adapter.getCount() - 1);
        waitUntil(() -> fragment.endReached && !fragment.loading);
        assertEquals(128, fragment.offset);
        assertEquals(124, fragment.adapter.getCount());

        // the notice shows on each load until "do not show again" is ticked
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        ((CheckBox) shadowOf(notice).getView()).setChecked(true);
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that the assertion after the refresh sees only dialogs shown by that refresh.
        ShadowAlertDialog.reset();
        fragment.onRefresh();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A refresh reloads from offset 0 and stops after one page, at 100.
        waitUntil(() -> fragment.offset == 100);
    }

    @Test
    public void anEmptyListShowsTheReloadButton() throws Exception {
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        // With the server down, the first load fails and the server-error alert follows the
        // notice.
        AdServer.stop();
        try {
            launch();
            // the notice and then the failure's message
            waitUntil(() -> shown(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_server_error)) > 0);
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ad_load_button).getVisibility());
        } finally {
            AdServer.start();
        }
        // Once the server is back, the reload button loads the list and hides itself again.
        controller.get().findViewById(R.id.ad_load_button).performClick();
        loaded();
        assertEquals(View.GONE, controller.get().findViewById(R.id.ad_load_button).getVisibility());
    }

    @Test
    public void tapsJoinRunTheAppOrOpenTheInquiryAndCompletionsMarkRows() throws Exception {
        shadowOf(app).grantPermissions(Permissions.REQUIRED);
        install("com.example.words");
        record("1002", "com.example.words", Ad.AdStatus.JOIN);
        launch();
        loaded();

        // Tapping 1003 opens its landing page.
        tap("1003");
        waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1:8642/land/1003", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Pausing and resuming stands in for coming back from that page, after which the row shows
        // the joined label.
        controller.pause().resume();
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_joined), rowText("1003"));

        // 1002's package is installed and recorded as joined, so the tap offers to run the app.
        // Confirming starts AdJoinService with that package name.
        tap("1002");
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_run_package), waitForDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdJoinService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.words", service.getStringExtra("bundle_key_package_name"));

        // A completion broadcast with status S marks row 1004 as joined without any tap.
        Intent complete = new Intent("kr.mibemex.action.ad_complete").putExtra("bundle_key_ad_index", "1004").putExtra("bundle_key_ad_complete_status", "S");
        LocalBroadcastManager.getInstance(app).sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_joined), rowText("1004"));

        // The trailing row opens InquiryActivity.
        tap(null);
        assertEquals(InquiryActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private String rowText(String id) {
        // Builds the row view for the id's adapter position and reads its join label.
        ListView list = controller.get().findViewById(R.id.list_view);
        View row = fragment.adapter.getView(ids().indexOf(id), null, list);
        return ((android.widget.TextView) row.findViewById(R.id.kr_mibemex_offerwall_sdk_ad_join)).getText().toString();
    }
}

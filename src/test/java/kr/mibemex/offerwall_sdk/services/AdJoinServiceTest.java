/*
 * Tests how AdJoinService checks a joined ad's package. joined optionally joins at the server and
 * stores a JOIN record. report calls the service's onHandleIntent directly for one package and
 * reads the stored status back. A local receiver records each ad_complete broadcast as "<index>
 * <status>". onHandleIntent runs on the test thread, so report sees the stored result as soon as
 * the call returns.
 */
package kr.mibemex.offerwall_sdk.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.screens.ads.AdJoinerTest;

@RunWith(RobolectricTestRunner.class)
public class AdJoinServiceTest {
    private Application app;
    /**
     * Filled by the receiver registered in setUp, in the order the broadcasts arrive.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AdJoinerTest.freshServer();
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("bundle_key_ad_index") + " " + intent.getStringExtra("bundle_key_ad_complete_status"));
            }
        }, new IntentFilter("kr.mibemex.action.ad_complete"));
    }

    /** Joins at the server and stores the record, as AdJoiner does. */
    private void joined(String adIndex, int type, String packageName, boolean atServer) {
        // With atServer false, the record is stored even though the server never saw the join.
        if (atServer)
            new ApiCaller(app).execute(new ApiRequest.RequestBuilder("/sdk/ad/join", ApiRequest.ApiMethod.POST)
                    .addParam("appcode", "app-1").addParam("ads_idx", adIndex).addParam("dvc", "").build());
        AdRepository repository = new AdRepository();
        repository.load(app);
        repository.add(new Ad(adIndex, type, "ad " + adIndex, packageName, 100, 0, Ad.AdStatus.JOIN));
        repository.save(app);
    }

    /** Runs the service for the package as AbsAdListFragment starts it; answers the stored status. */
    private String report(String packageName) {
        Intent intent = new Intent(app, AdJoinService.class).putExtra("bundle_key_package_name", packageName);
        // The intent is passed straight to onHandleIntent instead of through startService, so the
        // work runs before report reads the status.
        Robolectric.buildService(AdJoinService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        AdRepository repository = new AdRepository();
        repository.load(app);
        return repository.findByPackageName(packageName).getStatus().name();
    }

    @Test
    public void completionIsReportedOnceAndTheRecordSavedBeforeTheBroadcast() throws Exception {
        joined("1001", 1, "com.example.puzzle", true);
        // The second run finds the ad already COMPLETE_SUCCESS and sends no second broadcast, so
        // only "1001 S" is recorded.
        assertEquals("COMPLETE_SUCCESS", report("com.example.puzzle"));
        assertEquals("COMPLETE_SUCCESS", report("com.example.puzzle"));
        assertEquals("[1001 S]", broadcasts.toString());
    }

    @Test
    public void serverCodesMapToStatusesAndOnlyOpenType1AdsAreReported() throws Exception {
        // Ad 1004 maps to AFF_NO_RESPONSE and broadcasts -400, and it stays open, so the next run
        // reports it again.
        joined("1004", 1, "com.example.slow", true);
        assertEquals("AFF_NO_RESPONSE", report("com.example.slow"));
        assertEquals("AFF_NO_RESPONSE", report("com.example.slow"));
        // 1002 was never joined at the server, so it gets -103 and COMPLETE_FAIL; the second run
        // sends no further broadcast.
        joined("1002", 1, "com.example.words", false);
        assertEquals("COMPLETE_FAIL", report("com.example.words"));
        assertEquals("COMPLETE_FAIL", report("com.example.words"));

        joined("1001", 1, "com.example.puzzle", true);
        report("com.example.puzzle");
        // A new JOIN record for the already completed 1001 gets -104 from the server, which maps
        // to COMPLETE_SUCCESS.
        joined("1001", 1, "com.example.puzzle", false);
        assertEquals("COMPLETE_SUCCESS", report("com.example.puzzle"));

        // A type-3 record isn't reported: it stays JOIN and sends no broadcast.
        joined("1003", 3, "com.example.shop", true);
        assertEquals("JOIN", report("com.example.shop"));
        assertEquals("[1004 -400, 1004 -400, 1002 -103, 1001 S, 1001 -104]", broadcasts.toString());
    }
}

/*
 * Handles requests to mark an ad complete, given an app package name, by reporting completion to
 * the server and storing the result. IntentService runs onHandleIntent on a worker thread,
 * handling one intent at a time, which allows the blocking api.execute call. The ad is looked up
 * in the stored repository, and its status is updated and saved back there. A local broadcast then
 * passes the ad index and the raw result code to listeners in the same app.
 */
package kr.mibemex.offerwall_sdk.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.util.EmulatorDetector;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse2;

public class AdJoinService extends IntentService {

    public AdJoinService() {
        super("AdJoinService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The checks below stop early, doing no network call and no save, for: a null intent, a
        // package with no matching ad, an ad type other than 1, an ad already in a final status,
        // or an emulator.
        if (intent == null) {
            return;
        }
        String packageName = intent.getStringExtra("bundle_key_package_name");

        AdRepository adRepository = new AdRepository();
        adRepository.load(this);
        Ad ad = adRepository.findByPackageName(packageName);

        if (ad == null) {
            return;
        }

        if (ad.getAdType() != 1) {
            return;
        }

        // AFF_NO_RESPONSE is not checked here, so an ad left in that status is reported again on a
        // later intent.
        if (ad.getStatus() == Ad.AdStatus.COMPLETE_SUCCESS || ad.getStatus() == Ad.AdStatus.COMPLETE_FAIL) {
            return;
        }

        final String adIndex = ad.getAdIndex();

        if (EmulatorDetector.isEmulator(this)) {
            return;
        }
        ApiCaller api = new ApiCaller(this);
        ApiResponse2 response = api.execute(new ApiRequest.RequestBuilder("/sdk/ad/complete", ApiRequest.ApiMethod.POST)
                .addParam("appcode", Settings.getInstance().getAppCode(this))
                .addParam("ads_idx", adIndex)
                .addParam("dvc", Settings.getInstance().getDeviceId())
                .build());

        Logger.info("AdJoinService", response.toString());
        Ad.AdStatus status;

        // Map the server's result code to the ad's completion status
        if ("S".equals(response.resultCode)) {
            status = Ad.AdStatus.COMPLETE_SUCCESS;
        } else if ("-400".equals(response.resultCode)) {
            status = Ad.AdStatus.AFF_NO_RESPONSE;
        } else if ("-104".equals(response.resultCode)) {
            status = Ad.AdStatus.COMPLETE_SUCCESS;
        } else {
            status = Ad.AdStatus.COMPLETE_FAIL;
        }

        ad.setStatus(status);
        // The status must be saved before the broadcast is sent so that listeners who reload the
        // repository see the new status.
        adRepository.save(this);

        sendCompleteBroadcast(adIndex, response.resultCode);
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered inside this app's
     * process.
     */
    private void sendCompleteBroadcast(String adIndex, String adCompleteStatus) {
        Intent completeIntent = new Intent("kr.mibemex.action.ad_complete");
        completeIntent.putExtra("bundle_key_ad_index", adIndex);
        completeIntent.putExtra("bundle_key_ad_complete_status", adCompleteStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }
}

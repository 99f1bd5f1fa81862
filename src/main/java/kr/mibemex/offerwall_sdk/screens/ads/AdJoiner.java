/*
 * Runs one user's join of a single ad and reports back through a Listener. startJoin stops on an
 * emulator. When the ad has no URL it asks the server with POST /sdk/ad/join; it warns when the
 * ad's package is already installed and otherwise opens the ad's URL directly. A server success
 * records the join locally and opens the returned URL. Result code -104 stores the ad as completed
 * and offers a retry through RetryClickListener. onAppResumed reports a started join to the
 * listener.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.api.ApiCaller;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse2;
import kr.mibemex.offerwall_sdk.data.Ad;
import kr.mibemex.offerwall_sdk.data.AdRepository;
import kr.mibemex.offerwall_sdk.model.AdItem;
import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.util.Device;
import kr.mibemex.offerwall_sdk.util.Dlg;
import kr.mibemex.offerwall_sdk.util.EmulatorDetector;
import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * 광고 참여를 처리한다.
 *
 * 리워드 받을 준비가 되었는지는 ‘onAppResumed’ 메서드가 호출된 이후로 간주한다.
 *
 * 따라서 참여 완료를 검사하기 위해서는 ‘onAppResumed’ 메서드가 호출될 때
 * ‘onJoinReturned’ 메서드를 트리거 해야 한다.
 */
public class AdJoiner implements ApiClient.ApiCallback
{
    private Context context;
    private AdItem adItem;
    /**
     * True from a successful startActivity in openJoinUrl until dismissDialogs clears it.
     */
    private boolean joinStarted = false;
    /**
     * Taken from the join response; the direct-URL path never sets it, so a fresh joiner reports
     * false.
     */
    private boolean rewarded = false;

    public AdJoiner(Context context, AdItem adItem)
    {
        this.context = context;
        this.adItem = adItem;
    }

    /**
     * Launches an ACTION_VIEW intent for either the ad's own URL or the one returned by the
     * server.
     */
    private void openJoinUrl(String url)
    {
        Logger.debug("AdJoiner", url);
        Intent joinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
            context.startActivity(joinIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // No app opens the URL: the join fails, and resumes report nothing.
            Dlg.dismissProgress();
            Dlg.showAlert(context, null);
            return;
        }
        this.joinStarted = true;
    }

    /**
     * Reached from the OK button of the -104 dialog through RetryClickListener.
     */
    final void retryJoin()
    {
        if (listener != null)
        {
            listener.onJoinRetry(this.adItem);
        }
    }

    private void notifyJoinReturned()
    {
        if (listener != null)
        {
            listener.onJoinReturned(adItem, rewarded);
        }
    }

    /**
     * 광고 참여 비동기 호출
     */
    public void startJoin()
    {
        if (EmulatorDetector.isEmulator(context))
        {
            Dlg.showMessage(context, R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator, R.string.kr_mibemex_offerwall_sdk_ok);
            return;
        }

        String url = adItem.getUrl();

        if (TextUtils.isEmpty(url))
        {
            // The progress dialog stays up through the request and after a join page opens, until
            // a failure, an empty URL or dismissDialogs closes it.
            Dlg.showProgress(context);

            new ApiCaller(context).call(
                    new ApiRequest.RequestBuilder("/sdk/ad/join", ApiRequest.ApiMethod.POST)
                            .addParam("appcode", Settings.getInstance().getAppCode(context))
                            .addParam("uid", Settings.getInstance().getUid(context))
                            .addParam("ads_idx", adItem.getId())
                            .addParam("dvc", Settings.getInstance().getDeviceId())
                            .addParam("carrier", Device.getCarrier(context))
                            .addParam("network", Device.getNetwork(context))
                            .build(),
                    this);
        }
        else if (Device.isInstalled(context, adItem.getPackageName()))
        {
            Dlg.showMessage(context, R.string.kr_mibemex_offerwall_sdk_alert_already_installed, R.string.kr_mibemex_offerwall_sdk_ok);
        }
        else
        {
            openJoinUrl(url);
        }
    }

    /**
     * /sdk/ad/join 콜백
     */
    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse2 response)
    {
        Dlg.dismissProgress();
        if (response.hasResult())
        {
            // Stays null except for -104, so other result codes show a plain dialog with no retry
            // action.
            RetryClickListener listener = null;

            // -104: the ad is recorded as already completed
            if ("/sdk/ad/join".equals(request.getPath()) && "-104".equals(response.resultCode))
            {
                AdRepository adRepository = new AdRepository();
                adRepository.load(context);
                // The completion time is the current device time.
                Ad ad = new Ad(adItem.getId(), adItem.getType(), adItem.getTitle(), adItem.getPackageName(), adItem.getPoints(), Calendar.getInstance().getTimeInMillis(), Ad.AdStatus.COMPLETE_SUCCESS);
                adRepository.add(ad);
                adRepository.save(context);
                listener = new RetryClickListener(this);
            }

            Dlg.showMessage(context, response.resultCode, response.message, R.string.kr_mibemex_offerwall_sdk_ok, listener);
        }
        else
        {
            Dlg.showMessage(context, R.string.kr_mibemex_offerwall_sdk_alert_server_error, R.string.kr_mibemex_offerwall_sdk_ok);
        }
    }

    /**
     * /sdk/ad/join 콜백
     */
    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse2 response)
    {
        if ("/sdk/ad/join".equals(request.getPath()))
        {
            String joinUrl = response.getString("url");
            rewarded = response.getBoolean("rewarded");

            if (!TextUtils.isEmpty(joinUrl))
            {
                // A join not yet rewarded is stored locally with status JOIN; a rewarded one is
                // only marked in Settings.
                if (!rewarded)
                {
                    AdRepository adRepository = new AdRepository();
                    adRepository.load(context);
                    Ad ad = new Ad(adItem.getId(), adItem.getType(), adItem.getTitle(), adItem.getPackageName(), adItem.getPoints(), Calendar.getInstance().getTimeInMillis(), Ad.AdStatus.JOIN);
                    adRepository.add(ad);
                    adRepository.save(context);
                }
                else
                {
                    Settings.getInstance().markRewarded(adItem.getId());
                }

                openJoinUrl(joinUrl);
            }
            else
            {
                // An empty URL ends the join with an alert, and joinStarted stays false.
                Dlg.dismissProgress();
                Dlg.showAlert(context, null);
            }
        }
    }

    private Listener listener;
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAppResumed()
    {
        // dismissDialogs clears joinStarted, so only the first resume after a join reports it.
        if (joinStarted)
        {
            notifyJoinReturned();
        }
    }

    /**
     * Progress is dismissed only when a join page was opened, and later resumes report nothing
     * until a new join starts.
     */
    public void dismissDialogs()
    {
        if (joinStarted)
        {
            Dlg.dismissProgress();
            joinStarted = false;
        }
    }

    /**
     * AbsAdListFragment implements this and marks the ad's row joined on a retry and on a rewarded
     * return.
     */
    public interface Listener
    {
        void onJoinRetry(AdItem adItem);

        void onJoinReturned(AdItem adItem, boolean rewarded);
    }
}

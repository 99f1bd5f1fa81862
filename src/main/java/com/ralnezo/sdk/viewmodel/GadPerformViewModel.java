/*
 * View model for a screen that runs one advertisement. It mirrors the repository's current
 * advertisement, supplies the completion and forced-quit messages from resources, and forwards
 * script and completion requests to the repository.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Advertisement;
import com.ralnezo.sdk.model.RewardResponse;
import com.ralnezo.sdk.model.ScriptResponse;

public class GadPerformViewModel extends GadViewModel {

    /**
     * Re-emits every value of the repository's current-advertisement LiveData. As a
     * MediatorLiveData it only follows that source while it has an active observer.
     */
    private final MediatorLiveData<Advertisement> mObservableAdvertisement = new MediatorLiveData<>();

    public GadPerformViewModel(Application application) {
        super(application);
        // The source is added once per view model, so the mediator keeps following the LiveData
        // returned at construction time.
        mObservableAdvertisement.addSource(mRepository.getCurrentAdvertisement(), mObservableAdvertisement::setValue);
    }

    public LiveData<Advertisement> getAdvertisement() {
        return mObservableAdvertisement;
    }

    /**
     * Both messages are read from resources on each call with the caller's context, so they follow
     * that context's locale.
     */
    public CharSequence getCompleteMessage(Context context) {
        return context.getString(R.string.msg_ad_complete);
    }

    public CharSequence getQuitMessage(Context context) {
        return context.getString(R.string.msg_force_ad_quit);
    }

    public LiveData<ScriptResponse> getScript(String url) {
        return mRepository.getScript(url);
    }

    public LiveData<RewardResponse> requestComplete(String advertisementKey, String action) {
        return mRepository.requestComplete(advertisementKey, action);
    }

}

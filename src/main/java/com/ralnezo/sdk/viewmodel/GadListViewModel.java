/*
 * A view model that exposes the repository's advertisement list as LiveData and otherwise inherits
 * everything from GadViewModel.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.AdvertisementsResponse;

public class GadListViewModel extends GadViewModel {

    private static final String TAG = "GadListViewModel";

    public GadListViewModel(Application application) {
        super(application);
    }

    public LiveData<AdvertisementsResponse> getAdvertisements() {
        return mRepository.getAdvertisements();
    }

}

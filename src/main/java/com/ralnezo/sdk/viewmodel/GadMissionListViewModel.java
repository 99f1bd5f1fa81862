/*
 * Passes the mission list request straight to the repository inherited from GadViewModel and
 * returns its LiveData unchanged.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.MissionListResponse;

public class GadMissionListViewModel extends GadViewModel {

    public GadMissionListViewModel(Application application) {
        super(application);
    }

    public LiveData<MissionListResponse> getMissions() {
        return mRepository.getMissions();
    }

}

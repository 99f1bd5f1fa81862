/*
 * Passes the reward list request straight to the repository inherited from GadViewModel and
 * returns its LiveData unchanged.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.RewardListResponse;

public class GadRewardListViewModel extends GadViewModel {

    public GadRewardListViewModel(Application application) {
        super(application);
    }

    public LiveData<RewardListResponse> getRewards() {
        return mRepository.getRewards();
    }

}

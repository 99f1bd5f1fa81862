/*
 * Gives the inquiry screen the user's join list and a way to send an inquiry for one advertisement
 * key with text and a file part. Both pass straight to the repository inherited from GadViewModel.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.Inquiry;
import com.ralnezo.sdk.model.JoinListResponse;

import okhttp3.MultipartBody;

public class GadInquiryViewModel extends GadViewModel {

    public GadInquiryViewModel(Application application) {
        super(application);
    }

    public LiveData<JoinListResponse> getJoinList() {
        return mRepository.getJoinList();
    }

    public LiveData<Inquiry> inquire(String advertisementKey, String text, MultipartBody.Part part) {
        return mRepository.inquire(advertisementKey, text, part);
    }

}

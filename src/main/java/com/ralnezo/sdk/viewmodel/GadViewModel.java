/*
 * Base view model for SDK screens: a thin facade over the GadRepository that Gad.getRepository()
 * returns at construction. Nearly every method forwards a single call. State such as the hidden,
 * joined and completed lists, the account and the API mode therefore lives in the repository, and
 * subclasses reach it through the public mRepository field. Only two methods add logic of their
 * own: getUri tags a link with repository ids, and log keeps its request observed.
 */
package com.ralnezo.sdk.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.Gad;
import com.ralnezo.sdk.filter.Target;
import com.ralnezo.sdk.model.Advertisement;
import com.ralnezo.sdk.model.GadResponse;
import com.ralnezo.sdk.model.ScriptResponse;
import com.ralnezo.sdk.repo.GadRepository;

import java.util.ArrayList;

public class GadViewModel extends AndroidViewModel {

    public static final String TAG = "GadViewModel";
    /**
     * Public and non-final: subclasses read it directly, and any code can replace it.
     */
    public GadRepository mRepository;

    public GadViewModel(Application application) {
        super(application);
        // Read once in the constructor; every later call on this view model goes to this same
        // instance.
        mRepository = Gad.getRepository();
    }

    public void clearHiddenList() {
        mRepository.clearHiddenList();
    }

    public void completeLocally(String advertisementKey) {
        mRepository.completeLocally(advertisementKey);
    }

    public String getAccount() {
        return mRepository.getAccount();
    }

    public LiveData<ArrayList<String>> getHiddenList() {
        return mRepository.getHiddenList();
    }

    public LiveData<ArrayList<String>> getLocalCompleteList() {
        return mRepository.getLocalCompleteList();
    }

    public LiveData<ArrayList<String>> getLocalJoinList() {
        return mRepository.getLocalJoinList();
    }

    public LiveData<ArrayList<String>> getLocalMissionList() {
        return mRepository.getLocalMissionList();
    }

    public LiveData<ArrayList<String>> getLocalParticipationList() {
        return mRepository.getLocalParticipationList();
    }

    public String getMode() {
        return mRepository.getMode();
    }

    /**
     * Appends five query parameters after any the url already has. For a url with query p=1 and
     * key k, the result ends in ?p=1&gad_media=…&gad_adKey=k&gad_uid=…&gad_adid=…&gad_info= with
     * gad_info always empty. Uri.Builder encodes each value.
     */
    public Uri getUri(String url, String advertisementKey) {
        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("gad_media", mRepository.getMediaKey())
                .appendQueryParameter("gad_adKey", advertisementKey)
                .appendQueryParameter("gad_uid", mRepository.getUserId())
                .appendQueryParameter("gad_adid", mRepository.getAdid())
                .appendQueryParameter("gad_info", "")
                .build();
    }

    public Target getUserInfo() {
        return mRepository.getTarget();
    }

    public void hideAdvertisement(String advertisementKey) {
        mRepository.hideAdvertisement(advertisementKey);
    }

    public boolean isApiMode() {
        return mRepository.isApiMode();
    }

    public boolean isServiceValid() {
        return mRepository.isValid();
    }

    public void log(String log) {
        // observeForever makes the returned LiveData active even though no screen observes it. The
        // observer ignores the response and is never removed.
        mRepository.log(log).observeForever(response -> {});
    }

    public void missionInProgress(String advertisementKey) {
        mRepository.missionInProgress(advertisementKey);
    }

    public LiveData<ScriptResponse> prepare() {
        return mRepository.prepare();
    }

    public LiveData<GadResponse> publishAdvertisement(String advertisementKey) {
        return mRepository.publishAdvertisement(advertisementKey);
    }

    public LiveData<GadResponse> removeHistory(boolean localOnly) {
        return mRepository.removeHistory(localOnly);
    }

    public void resetMissionProgress(String advertisementKey) {
        mRepository.resetMissionProgress(advertisementKey);
    }

    public void setAccount(String account) {
        mRepository.setAccount(account);
    }

    public void setApiMode(boolean mode) {
        mRepository.setApiMode(mode);
    }

    public void setCurrentAdvertisement(Advertisement advertisement) {
        mRepository.setCurrentAdvertisement(advertisement);
    }

    public LiveData<ScriptResponse> setup() {
        return mRepository.setup();
    }

}

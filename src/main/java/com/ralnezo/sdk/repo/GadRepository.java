/*
 * Keeps the SDK's client-side state for one media key and user, and wraps each advertisement API
 * call in LiveData. init must run first: setup opens the preferences file, restores the five
 * persisted lists and the saved account, stores the media key and user id, and builds a
 * live-server service. prepare(Context) then fetches the advertising id on a background thread and
 * saves it for getAdid. Each network method creates a MediatorLiveData, attaches the service's
 * LiveData and posts the body or null. Several of these methods also record advertisement keys or
 * participation identifiers in the observable local lists.
 */
package com.ralnezo.sdk.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.annimon.stream.Stream;
import com.ralnezo.sdk.filter.Target;
import com.ralnezo.sdk.model.Advertisement;
import com.ralnezo.sdk.model.AdvertisementResponse;
import com.ralnezo.sdk.model.AdvertisementsResponse;
import com.ralnezo.sdk.model.ApiResponse;
import com.ralnezo.sdk.model.GadResponse;
import com.ralnezo.sdk.model.Inquiry;
import com.ralnezo.sdk.model.InquiryResponse;
import com.ralnezo.sdk.model.Join;
import com.ralnezo.sdk.model.JoinListResponse;
import com.ralnezo.sdk.model.JoinResponse;
import com.ralnezo.sdk.model.MissionListResponse;
import com.ralnezo.sdk.model.MissionResponse;
import com.ralnezo.sdk.model.RewardListResponse;
import com.ralnezo.sdk.model.RewardResponse;
import com.ralnezo.sdk.model.ScriptResponse;
import com.ralnezo.sdk.module.ApiServiceProvider;
import com.ralnezo.sdk.service.AdvertisementApi;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MultipartBody;

public class GadRepository {
    /**
     * These are preference keys in one file: each ad_ key backs one PersistedList, and the others
     * hold single strings.
     */
    private static final String PREF_ACCOUNT = "account";
    private static final String PREF_ADID = "adid";
    private static final String PREF_UID = "uid";
    private static final String PREF_MEDIA = "media";
    private static final String PREF_AD_COMPLETE = "ad_complete";
    private static final String PREF_AD_HIDDEN = "ad_hidden";
    private static final String PREF_AD_JOIN = "ad_join";
    private static final String PREF_AD_MISSION = "ad_mission";
    private static final String PREF_AD_PARTICIPATION = "ad_participation";

    private static final String TAG = "GadRepository";
    private SharedPreferences mPreference;
    /**
     * Each list holds advertisement keys, except the participation list, which holds filter1
     * identifiers from responses or from addParticipation.
     */
    private PersistedList<String> mLocalCompleteList;
    private PersistedList<String> mLocalHiddenList;
    private PersistedList<String> mLocalJoinList;
    private PersistedList<String> mLocalMissionList;
    private PersistedList<String> mLocalParticipationList;
    private final MediatorLiveData<Advertisement> mCurrentAdvertisement = new MediatorLiveData<>();
    /**
     * This starts empty but is replaced in setup by the stored account, which is null when none
     * was saved.
     */
    private String mAccount = "";
    /**
     * It is only stored by setApiMode and returned by isApiMode; nothing else in the repository
     * reads it.
     */
    private boolean mApiMode;
    private AdvertisementApi mService;
    private String mMediaKey = "";
    /**
     * The point unit is set only by a getAdvertisements response with code 0, and stays null until
     * then.
     */
    private String mUnit;
    private String mUserId = "";
    /**
     * It is set only by setUserInfo, and is null before that.
     */
    private Target mTarget;

    /**
     * Must run before any other call that touches mPreference or mService. The debug file is the
     * same "com.ralnezo.sdk" file that setMode falls back to.
     */
    private void setup(Context context, String mediaKey, String userId, boolean debugMode) {
        // Shared preference file: the SDK's own in debug mode with a user id, otherwise one per media key
        mPreference = context.getSharedPreferences(userId != null && debugMode ? "com.ralnezo.sdk" : mediaKey, Context.MODE_PRIVATE);
        // The lists load their saved JSON from the file just opened, so in non-debug mode each
        // media key keeps a separate history.
        mLocalJoinList = new PersistedList<>(mPreference, PREF_AD_JOIN);
        mLocalMissionList = new PersistedList<>(mPreference, PREF_AD_MISSION);
        mLocalCompleteList = new PersistedList<>(mPreference, PREF_AD_COMPLETE);
        mLocalHiddenList = new PersistedList<>(mPreference, PREF_AD_HIDDEN);
        mLocalParticipationList = new PersistedList<>(mPreference, PREF_AD_PARTICIPATION);
        // getAccount can return null after init, even though the field starts as an empty string.
        mAccount = mPreference.getString(PREF_ACCOUNT, null);
        mMediaKey = mediaKey;
        mUserId = userId;
        // The media key and user id are rewritten on every setup, and apply commits them
        // asynchronously.
        mPreference.edit().putString(PREF_MEDIA, mediaKey).putString(PREF_UID, userId).apply();
        // This always targets the live server; useDebugServer must be called after init to switch
        // servers, or setup will overwrite its choice.
        mService = new ApiServiceProvider(context, false).service;
    }

    public void completeLocally(String value) {
        mLocalCompleteList.add(value);
    }

    /**
     * Nothing is written when the key is absent; otherwise setValue notifies observers and
     * rewrites the whole list as JSON.
     */
    public void resetMissionProgress(String advertisementKey) {
        PersistedList<String> list = mLocalMissionList;
        ArrayList<String> arrayList = list.getValue();
        // The value is non-null because PersistedList's constructor always sets a list.
        Objects.requireNonNull(arrayList);
        if(arrayList.contains(advertisementKey)) {
            arrayList.remove(advertisementKey);
            list.setValue(arrayList);
        }
    }

    public void useDebugServer(Context context, boolean debug) {
        // Only the service is replaced; the preferences file and the lists stay bound to the file
        // that setup chose.
        mService = new ApiServiceProvider(context, debug).service;
    }

    public LiveData<RewardResponse> action(String key, String action) {
        final MediatorLiveData<RewardResponse> data = new MediatorLiveData<>();
        // getAdid is read at call time, so a call made before prepare's background fetch has
        // stored an id sends "unknown".
        LiveData<ApiResponse<RewardResponse>> source = mService.sendAction(mMediaKey, key, mUserId, getAdid(), action);
        data.addSource(source, rawResponse -> {
            String message;
            // A body is posted even when its code is nonzero, so observers must check getCode
            // themselves. Only an HTTP failure or a missing body yields null.
            if (rawResponse != null && rawResponse.isSuccessful() && rawResponse.body != null) {
                data.postValue(rawResponse.body);
                if(rawResponse.body.getCode() == 0) {
                    return;
                }
                message = "action() " + rawResponse.body.getCode() + ":" + rawResponse.body.getMessage();
            } else {
                data.postValue(null);
                message = "action() failed to complete";
            }
            Log.w("GPADEV", message);
        });
        return data;
    }

    public void addParticipation(String participationId) {
        mLocalParticipationList.add(participationId);
    }

    public LiveData<JoinResponse> checkJoin(String advertisementKey, String gender, String subKey) {
        final MediatorLiveData<JoinResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<JoinResponse>> source = mService.submitJoin(mMediaKey, advertisementKey, mUserId, getAdid(), gender, subKey);
        // Unlike requestComplete, this updates the local lists for any HTTP-successful body,
        // whatever its code.
        data.addSource(source, response -> {
            if(response != null && response.isSuccessful() && response.body != null) {
                // Example: code 22, join status 0 and filter1 "p1" add the key to the join list,
                // leave the complete list unchanged, and add "p1" to the participation list.
                mLocalJoinList.add(advertisementKey);
                Join join = response.body.getJoin();
                // A status of 1 marks the advertisement as completed locally as well as joined.
                if(join != null && join.getStatus() == 1) {
                    mLocalCompleteList.add(advertisementKey);
                }
                data.postValue(response.body);
                if(response.body.getCode() != 0) {
                    // Participation is recorded here only for code 22; with requestComplete it is
                    // recorded only for code 0.
                    if(response.body.getCode() == 22 && response.body.getParticipation() != null) {
                        String identifier = response.body.getParticipation().getFilter1();
                        if (!TextUtils.isEmpty(identifier)) {
                            mLocalParticipationList.add(identifier);
                        }
                    }
                }
            } else {
                data.postValue(null);
                Log.w("GPADEV", "checkJoin() failed to get history");
            }
        });
        return data;
    }

    public void clearHiddenList() {
        // Passing true makes PersistedList write the empty list to preferences and notify
        // observers; false would empty it only in memory.
        mLocalHiddenList.clear(true);
    }

    public void clearLocalHistory() {
        mLocalJoinList.clear(true);
        mLocalMissionList.clear(true);
        mLocalCompleteList.clear(true);
        mLocalHiddenList.clear(true);
        mLocalParticipationList.clear(true);
    }

    public void clearParticipation() {
        mLocalParticipationList.clear(true);
    }

    public String getAccount() {
        return mAccount;
    }

    public String getAdid() {
        // "unknown" comes back both before setup and before any id is stored. setAdId stores an
        // empty string for a null id, so this can also return an empty string.
        return mPreference != null ? mPreference.getString(PREF_ADID, "unknown") : "unknown";
    }

    public LiveData<AdvertisementResponse> getAdvertisement(String advertisementKey) {
        MediatorLiveData<AdvertisementResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<AdvertisementResponse>> source = mService.getAdvertisement(mMediaKey, advertisementKey);
        data.addSource(source, rawResponse -> {
            AdvertisementResponse response = null;
            // Only a transport failure or a missing body posts null; a nonzero code still posts
            // the body after logging it.
            if (rawResponse != null && rawResponse.isSuccessful() && rawResponse.body != null) {
                if(rawResponse.body.getCode() != 0) {
                    Log.w("GPADEV", "getAdvertisement() " + rawResponse.body.getCode() + ":" + rawResponse.body.getMessage());
                }
                response = rawResponse.body;
            }
            data.postValue(response);
        });
        return data;
    }

    public LiveData<ScriptResponse> getScript(String url) {
        MediatorLiveData<ScriptResponse> data = new MediatorLiveData<>();
        // The body is forwarded without checking isSuccessful or the response code.
        data.addSource(mService.getScript(url), rawScriptResponse -> data.postValue(rawScriptResponse != null ? rawScriptResponse.body : null));
        return data;
    }

    public LiveData<AdvertisementsResponse> getAdvertisements() {
        MediatorLiveData<AdvertisementsResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<AdvertisementsResponse>> source = mService.getAdvertisements(mMediaKey);
        data.addSource(source, response -> {
            AdvertisementsResponse value = null;
            if (response != null && response.isSuccessful() && response.body != null) {
                // mUnit changes only on code 0, so an error response keeps the previous unit.
                if(response.body.getCode() == 0) {
                    mUnit = response.body.getUnit();
                } else {
                    Log.w("GPADEV", "getAdvertisements() " + response.body.getCode() + ":" + response.body.getMessage());
                }
                value = response.body;
            }
            else {
                Log.w("GPADEV", "getAdvertisements() failed to get advertisement");
            }
            data.postValue(value);
        });
        return data;
    }

    public LiveData<Advertisement> getCurrentAdvertisement() {
        return mCurrentAdvertisement;
    }

    public LiveData<ArrayList<String>> getHiddenList() {
        // The persisted list itself is returned, so observers see every add, clear and reset made
        // through the repository.
        return mLocalHiddenList;
    }

    public LiveData<JoinListResponse> getJoinList() {
        final MediatorLiveData<JoinListResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<JoinListResponse>> source = mService.getJoinList(mMediaKey, mUserId);
        data.addSource(source, response -> {
            JoinListResponse value = null;
            if (response != null && response.isSuccessful() && response.body != null) {
                if(response.body.getCode() != 0) {
                    Log.w("GPADEV", "getJoinList() " + response.body.getCode() + ":" + response.body.getMessage());
                }
                value = response.body;
            } else {
                Log.w("GPADEV", "getJoinList() failed to get join list");
            }
            data.postValue(value);
        });
        return data;
    }

    public LiveData<ArrayList<String>> getLocalCompleteList() {
        return mLocalCompleteList;
    }

    public LiveData<ArrayList<String>> getLocalJoinList() {
        return mLocalJoinList;
    }

    public LiveData<ArrayList<String>> getLocalMissionList() {
        return mLocalMissionList;
    }

    public LiveData<ArrayList<String>> getLocalParticipationList() {
        return mLocalParticipationList;
    }

    public String getMediaKey() {
        return mMediaKey;
    }

    public LiveData<MissionListResponse> getMissions() {
        MediatorLiveData<MissionListResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<MissionListResponse>> source = mService.getMissionList(mMediaKey, mUserId);
        data.addSource(source, response -> {
            // Any HTTP-successful body is posted, even with a nonzero code; the return skips the
            // failure path below.
            if (response != null && response.isSuccessful() && response.body != null) {
                if(response.body.getCode() != 0) {
                    Log.w("GPADEV", "getMissions() " + response.body.getCode() + ":" + response.body.getMessage());
                }
                data.postValue(response.body);
                return;
            }
            data.postValue(null);
            Log.w("GPADEV", "getMissions() failed to get mission list");
        });
        return data;
    }

    public String getMode() {
        // mPreference must already be set by setup or setMode, or this throws. It returns an empty
        // string when no mode is stored.
        return mPreference.getString("gad_mode", "");
    }

    public String getPointUnit() {
        return mUnit;
    }

    public LiveData<RewardListResponse> getRewards() {
        MediatorLiveData<RewardListResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<RewardListResponse>> source = mService.getRewardList(mMediaKey, mUserId);
        data.addSource(source, response -> {
            RewardListResponse value = null;
            if (response != null && response.isSuccessful() && response.body != null) {
                if(response.body.getCode() != 0) {
                    Log.w("GPADEV", "getRewards() " + response.body.getCode() + ":" + response.body.getMessage());
                } else {
                    // Each reward's advertisement key is added to the complete list. Duplicates
                    // are skipped by PersistedList.add, and each new key triggers its own
                    // preference write.
                    Stream.of(response.body.getItems()).forEach(reward -> mLocalCompleteList.add(reward.getAdvertisement().getKey()));
                }
                value = response.body;
            } else {
                Log.w("GPADEV", "getRewards() failed to get reward list");
            }
            data.postValue(value);
        });
        return data;
    }

    public Target getTarget() {
        return mTarget;
    }

    public String getUserId() {
        return mUserId;
    }

    public void hideAdvertisement(String advertisementKey) {
        mLocalHiddenList.add(advertisementKey);
    }

    public void init(Context context, String mediaKey, String userId, boolean debugMode) {
        // Order matters: prepare(Context) checks isValid, which is true only after setup has
        // assigned mService.
        setup(context, mediaKey, userId, debugMode);
        prepare(context);
    }

    private void setAdId(String value) {
        // A null id is stored as an empty string, so getAdid's "unknown" default no longer
        // applies.
        mPreference.edit().putString(PREF_ADID, value == null ? "" : value).apply();
    }

    public LiveData<Inquiry> inquire(String title, String category, MultipartBody.Part part) {
        final MediatorLiveData<Inquiry> data = new MediatorLiveData<>();
        // A null part selects the request without a file. getAccount is read at call time and may
        // be null.
        LiveData<ApiResponse<InquiryResponse>> source = part == null ?
                mService.submitInquiry(mMediaKey, title, mUserId, getAccount(), category) :
                mService.submitInquiryWithFile(mMediaKey, title, mUserId, getAccount(), category, part);
        data.addSource(source, response -> {
            String message;
            if(response != null && response.isSuccessful() && response.body != null) {
                // Observers get the Inquiry only on code 0; every other outcome posts null after a
                // warning.
                if(response.body.getCode() == 0){
                    data.postValue(response.body.getInquiry());
                    return;
                }
                message = "inquiry() " + response.body.getCode() + ":" + response.body.getMessage();
            } else {
                message = "inquiry() failed to inquire";
            }
            Log.w("GPADEV", message);
            data.postValue(null);
        });
        return data;
    }

    public boolean isApiMode() {
        return mApiMode;
    }

    public boolean isValid() {
        // This is true once setup or useDebugServer has assigned a service.
        return mService != null;
    }

    public LiveData<GadResponse> log(String log) {
        final MediatorLiveData<GadResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<GadResponse>> source = mService.sendLog(log);
        // This uses only the log text, with no media key or user id, and forwards the body
        // unchecked.
        data.addSource(source, response -> data.postValue(response != null ? response.body : null));
        return data;
    }

    public void missionInProgress(String advertisementKey) {
        mLocalMissionList.add(advertisementKey);
    }

    public LiveData<ScriptResponse> prepare() {
        MediatorLiveData<ScriptResponse> data = new MediatorLiveData<>();
        // When the service is missing, no source is attached and the returned LiveData never gets
        // a value.
        if(isValid())
            data.addSource(mService.getPrepare(mMediaKey), rawScriptResponse -> data.postValue(rawScriptResponse != null ? rawScriptResponse.body : null));
        return data;
    }

    public void prepare(Context context) {
        if(context != null && isValid()) {
            // The lookup runs off the main thread because AdvertisingIdClient.getAdvertisingIdInfo
            // must not be called on it.
            new Thread(() -> {
                try {
                    setAdId(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                } catch (Exception e) {
                    // Any exception, including missing Play services, stores "unknown" so that
                    // later requests still carry an advertising id header value.
                    setAdId("unknown");
                    e.printStackTrace();
                }
            }).start();
        }
    }

    public LiveData<GadResponse> publishAdvertisement(String advertisementKey) {
        MediatorLiveData<GadResponse> data = new MediatorLiveData<>();
        // markShown receives only the advertisement key, with no media key or user id.
        LiveData<ApiResponse<GadResponse>> source = mService.markShown(advertisementKey);
        data.addSource(source, response -> {
            String message;
            if (response != null && response.isSuccessful() && response.body != null) {
                // The body is posted for any code; only a nonzero code adds a warning.
                data.postValue(response.body);
                if(response.body.getCode() == 0) {
                    return;
                }
                message = "publishAdvertisement() " + response.body.getCode() + ":" + response.body.getMessage();
            }
            else {
                data.postValue(null);
                message = "publishAdvertisement() failed to complete";
            }
            Log.w("GPADEV", message);
        });
        return data;
    }

    /**
     * This public overload is separate from the private setup(Context, ...). It fetches the setup
     * script, and unlike prepare() it has no isValid check, so it needs a service.
     */
    public LiveData<ScriptResponse> setup() {
        MediatorLiveData<ScriptResponse> data = new MediatorLiveData<>();
        data.addSource(mService.getSetup(mMediaKey), rawResponse -> data.postValue(rawResponse != null ? rawResponse.body : null));
        return data;
    }

    public LiveData<GadResponse> removeHistory(boolean completeOnly) {
        Log.d("GPADEV", "not debug mode!");
        return null;
    }

    public LiveData<RewardResponse> requestComplete(String advertisementKey, String action) {
        final MediatorLiveData<RewardResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<RewardResponse>> source = mService.completeReward(mMediaKey, advertisementKey, mUserId, getAdid(), action);
        data.addSource(source, response -> {
            if (response != null && response.isSuccessful() && response.body != null) {
                // The local lists are updated only on code 0, but the body is posted for every
                // HTTP-successful response.
                if(response.body.getCode() != 0) {
                    Log.w("GPADEV", "requestComplete() " + response.body.getCode() + ":" + response.body.getMessage());
                } else {
                    mLocalCompleteList.add(advertisementKey);
                    if(response.body.getParticipation() != null) {
                        String identifier = response.body.getParticipation().getFilter1();
                        if (!TextUtils.isEmpty(identifier)) {
                            mLocalParticipationList.add(identifier);
                        }
                    }
                }
                data.postValue(response.body);
            } else {
                data.postValue(null);
                Log.w("GPADEV", "requestComplete() failed to complete");
            }
        });
        return data;
    }

    public void setAccount(String value) {
        // setup must have run first, because this writes to mPreference directly. The field is
        // updated after the write is queued.
        mPreference.edit().putString(PREF_ACCOUNT, value).apply();
        mAccount = value;
        // Both a null and an empty account trigger removeHistory(false).
        if(TextUtils.isEmpty(value))
            removeHistory(false);
    }

    public void setApiMode(boolean apiMode) {
        mApiMode = apiMode;
    }

    public void setCurrentAdvertisement(Advertisement advertisement) {
        // setValue is LiveData's synchronous setter, so this must be called on the main thread.
        mCurrentAdvertisement.setValue(advertisement);
    }

    /**
     * This may run before setup. In that case the value goes to the "com.ralnezo.sdk" file, and
     * getMode sees it after setup only if setup also picks that file, which happens in debug mode
     * with a user id.
     */
    public void setMode(Context context, String value) {
        if(mPreference == null)
            mPreference = context.getSharedPreferences("com.ralnezo.sdk", Context.MODE_PRIVATE);
        mPreference.edit().putString("gad_mode", value).apply();
    }

    public void setUserId(String value) {
        mUserId = value;
    }

    public void setUserInfo(String gender, int age) {
        // Every call replaces the previous target.
        mTarget = new Target(gender, age);
    }

    public LiveData<MissionResponse> submitMission(String advertisementKey, String identifier, CharSequence content, MultipartBody.Part[] files) {
        final MediatorLiveData<MissionResponse> data = new MediatorLiveData<>();
        LiveData<ApiResponse<MissionResponse>> source = mService.submitMission(mMediaKey, advertisementKey, mUserId, identifier, content, files);
        data.addSource(source, response -> {
            String message;
            if(response != null && response.isSuccessful() && response.body != null) {
                // The mission is marked in progress for any HTTP-successful body, even when its
                // code reports an error.
                mLocalMissionList.add(advertisementKey);
                data.postValue(response.body);
                if(response.body.getCode() == 0)
                    return;
                message = "submitMission() " + response.body.getCode() + ":" + response.body.getMessage();
            } else {
                // A null response is the default failure value; it is replaced below only for the
                // broken-pipe case.
                MissionResponse missionResponse = null;
                // A broken pipe while uploading usually means the attachment was too large
                if(response != null && response.errorMessage != null && response.errorMessage.contains("Broken pipe")) {
                    // The synthesized response carries the transport code, so observers get a
                    // non-null object with that code instead of null.
                    missionResponse = new MissionResponse();
                    missionResponse.setCode(response.code);
                    missionResponse.setMessage("첨부파일 용량을 초과하지 않았는지 다시 확인 바랍니다.");
                }
                data.postValue(missionResponse);
                message = "submitMission() failed to complete";
            }
            Log.w("GPADEV", message);
        });
        return data;
    }

}

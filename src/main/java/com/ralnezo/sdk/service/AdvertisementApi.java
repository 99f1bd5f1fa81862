/*
 * Declares the ad server's calls for Retrofit. Each returns a LiveData of ApiResponse that,
 * through LiveDataCallAdapterFactory, sends its request only once something observes it. Reads
 * pass their values as query parameters, plain writes as form fields, and uploads as multipart
 * bodies. Most calls name the media and the user through the media and uid values.
 */
package com.ralnezo.sdk.service;

import androidx.lifecycle.LiveData;

import com.ralnezo.sdk.model.AdvertisementResponse;
import com.ralnezo.sdk.model.AdvertisementsResponse;
import com.ralnezo.sdk.model.ApiResponse;
import com.ralnezo.sdk.model.GadResponse;
import com.ralnezo.sdk.model.InquiryResponse;
import com.ralnezo.sdk.model.JoinListResponse;
import com.ralnezo.sdk.model.JoinResponse;
import com.ralnezo.sdk.model.MissionListResponse;
import com.ralnezo.sdk.model.MissionResponse;
import com.ralnezo.sdk.model.RewardListResponse;
import com.ralnezo.sdk.model.RewardResponse;
import com.ralnezo.sdk.model.ScriptResponse;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The ad server's API. Multipart calls carry their text values in the query, so that no converter
 * has to turn them into parts.
 */
public interface AdvertisementApi {
    @GET("advertisements")
    LiveData<ApiResponse<AdvertisementsResponse>> getAdvertisements(@Query("media") String media);

    @GET("advertisement")
    LiveData<ApiResponse<AdvertisementResponse>> getAdvertisement(@Query("media") String media, @Query("key") String key);

    @GET
    LiveData<ApiResponse<ScriptResponse>> getScript(@Url String url);

    @GET("prepare")
    LiveData<ApiResponse<ScriptResponse>> getPrepare(@Query("media") String media);

    @GET("setup")
    LiveData<ApiResponse<ScriptResponse>> getSetup(@Query("media") String media);

    @GET("joins")
    LiveData<ApiResponse<JoinListResponse>> getJoinList(@Query("media") String media, @Query("uid") String uid);

    @GET("missions")
    LiveData<ApiResponse<MissionListResponse>> getMissionList(@Query("media") String media, @Query("uid") String uid);

    @GET("rewards")
    LiveData<ApiResponse<RewardListResponse>> getRewardList(@Query("media") String media, @Query("uid") String uid);

    /**
     * Form fields are URL-encoded into the POST body, and Retrofit leaves a null argument out of
     * the form.
     */
    @FormUrlEncoded
    @POST("join")
    LiveData<ApiResponse<JoinResponse>> submitJoin(@Field("media") String media, @Field("key") String key, @Field("uid") String uid,
                                                   @Field("adid") String adid, @Field("gender") String gender, @Field("sub_key") String subKey);

    @FormUrlEncoded
    @POST("complete")
    LiveData<ApiResponse<RewardResponse>> completeReward(@Field("media") String media, @Field("key") String key, @Field("uid") String uid,
                                                         @Field("adid") String adid, @Field("action") String action);

    @FormUrlEncoded
    @POST("action")
    LiveData<ApiResponse<RewardResponse>> sendAction(@Field("media") String media, @Field("key") String key, @Field("uid") String uid,
                                                     @Field("adid") String adid, @Field("action") String action);

    /**
     * The request starts only when the LiveData becomes active, so a caller that never observes
     * the result never sends this mark.
     */
    @FormUrlEncoded
    @POST("shown")
    LiveData<ApiResponse<GadResponse>> markShown(@Field("key") String key);

    @FormUrlEncoded
    @POST("log")
    LiveData<ApiResponse<GadResponse>> sendLog(@Field("log") String log);

    /**
     * Two methods share the inquiry path: this form version for text only, and the multipart one
     * below when a file is attached.
     */
    @FormUrlEncoded
    @POST("inquiry")
    LiveData<ApiResponse<InquiryResponse>> submitInquiry(@Field("media") String media, @Field("key") String key, @Field("uid") String uid,
                                                         @Field("account") String account, @Field("text") String text);

    /**
     * The Part must carry its own form-data header, because a MultipartBody.Part takes no name
     * from the annotation.
     */
    @Multipart
    @POST("inquiry")
    LiveData<ApiResponse<InquiryResponse>> submitInquiryWithFile(@Query("media") String media, @Query("key") String key, @Query("uid") String uid,
                                                                 @Query("account") String account, @Query("text") String text, @Part MultipartBody.Part file);

    /**
     * Each element of files becomes its own part. content is a CharSequence, so it reaches the
     * query as its toString text.
     */
    @Multipart
    @POST("mission")
    LiveData<ApiResponse<MissionResponse>> submitMission(@Query("media") String media, @Query("key") String key, @Query("uid") String uid,
                                                         @Query("identifier") String identifier, @Query("content") CharSequence content,
                                                         @Part MultipartBody.Part[] files);
}

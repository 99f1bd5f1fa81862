/*
 * Builds the Retrofit service for the advertisement API, and collects device and app identifiers
 * that an OkHttp interceptor adds as headers to every request. The constructor first picks the
 * development or live base URL from string resources and builds the service, then fills the
 * identifier fields. The interceptor reads those fields only when a request is sent, so building
 * the client before they are assigned still gives filled headers on later calls. Callers use the
 * resulting service field.
 */
package com.ralnezo.sdk.module;

import android.content.Context;
import android.provider.Settings;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.LiveDataCallAdapterFactory;
import com.ralnezo.sdk.service.AdvertisementApi;
import com.ralnezo.sdk.util.Utils;
import com.nekolaboratory.EmulatorDetector;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceProvider {
    public final String packageName;
    public final String appCode;
    public final String emulator;
    public final String androidId;
    public final String widevineId;
    public AdvertisementApi service;

    /**
     * The identifiers are captured once for each instance, so any later change on the device is
     * seen only by a newly created provider.
     */
    public ApiServiceProvider(Context context, boolean debug) {
        initService(context, debug);
        emulator = Boolean.toString(EmulatorDetector.isEmulator(context));
        packageName = context.getPackageName();
        appCode = Utils.getVersionCode(context) + "";
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        widevineId = Utils.getDeviceId();
    }

    // Adds the device and app identification headers to every request
    private Response addHeaders(Interceptor.Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request would be sent twice, each time with the values stored in the final fields.
        return chain.proceed(chain.request().newBuilder()
                .addHeader("gad-package", packageName)
                .addHeader("gad-code", appCode)
                .addHeader("gad-version", "0.6.1")
                .addHeader("gad-emulator", emulator)
                .addHeader("gad-aid", androidId)
                .addHeader("gad-widevine", widevineId)
                .build());
    }

    public final OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(this::addHeaders);

        // Only the read and write timeouts are set here, so the connect timeout stays at OkHttp's
        // default.
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        return builder.build();
    }

    public final void initService(Context context, boolean debug) {
        Retrofit retrofit;
        // The branches differ only in the base URL resource, and each one calls createHttpClient,
        // so every initService call builds a fresh OkHttpClient with its own interceptor.
        if(debug) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.gad_url_dev))
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createHttpClient())
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.gad_url_live))
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createHttpClient())
                    .build();
        }

        service =  retrofit.create(AdvertisementApi.class);
    }
}

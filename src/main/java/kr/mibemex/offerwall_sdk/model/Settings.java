/*
 * Keeps SDK-wide values in one shared instance. The app code, country and user are read from the
 * host's manifest, locale and preferences on each call. The advertising id and the server-reported
 * rewarded ads are held only in memory and start empty in each process.
 */
package kr.mibemex.offerwall_sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * The SDK's settings: the app code from the host's manifest (meta-data
 * "kr.mibemex.offerwall_sdk.app_code"), the user the host gives through setUser, the device's
 * advertising id and country, and the ads the server reported rewarded in this process.
 */
public class Settings
{
    private static final Settings INSTANCE = new Settings();
    private final List<String> remoteRewardedAdIds = new ArrayList<>();
    /**
     * Stays empty until loadDeviceId succeeds; a failed load keeps the previous value.
     */
    private String deviceId = "";

    public static Settings getInstance()
    {
        return INSTANCE;
    }

    /**
     * The SDK's own store: its settings, the joined-ad records and the notice's choice.
     */
    public static SharedPreferences preferences(Context context)
    {
        // Every SDK store uses this one file, so keys such as "uid" and AdRepository's "ads" must
        // stay distinct.
        return context.getSharedPreferences("kr.mibemex.offerwall_sdk", Context.MODE_PRIVATE);
    }

    public String getAppCode(Context context)
    {
        try
        {
            // Android stores a numeric meta-data value as a number, so toString turns 123 into
            // "123". No meta-data, or no such key, lands in the NullPointerException branch.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("kr.mibemex.offerwall_sdk.app_code").toString();
        }
        catch (PackageManager.NameNotFoundException | NullPointerException e)
        {
            return "";
        }
    }

    /**
     * The host app's user; age 0 when unknown, sex "M", "F" or "".
     */
    public void setUser(Context context, String uid, int age, String sex)
    {
        // apply updates the in-memory preferences at once and writes to disk later, so the getters
        // below see the new user right away.
        preferences(context).edit().putString("uid", uid).putInt("age", age).putString("sex", sex).apply();
    }

    public String getUid(Context context)
    {
        return preferences(context).getString("uid", "");
    }

    public int getAge(Context context)
    {
        return preferences(context).getInt("age", 0);
    }

    public String getSex(Context context)
    {
        return preferences(context).getString("sex", "");
    }

    public String getCountry(Context context)
    {
        // Returns the first locale's region, which may be "" for a locale without one.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /**
     * Blocks: call it off the main thread. Without Play services the id stays "".
     */
    public void loadDeviceId(Context context)
    {
        try
        {
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception e)
        {
            Logger.log("Settings", "no advertising id: " + e);
        }
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public List<String> getRemoteRewardedAdIds()
    {
        return remoteRewardedAdIds;
    }

    /**
     * Adding an id twice keeps one entry. Unlike AdRepository's records, the list is lost when the
     * process ends.
     */
    public void markRewarded(String adId)
    {
        if (!remoteRewardedAdIds.contains(adId))
        {
            remoteRewardedAdIds.add(adId);
        }
    }
}

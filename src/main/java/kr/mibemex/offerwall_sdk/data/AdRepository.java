/*
 * Keeps the joined-ad records in a list that load fills from the SDK's preferences and save writes
 * back whole, as a JSON array under "ads". add, the lookups and getRewardedAdIds work only on the
 * list in memory, so changes reach storage only through save.
 */
package kr.mibemex.offerwall_sdk.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.model.Settings;
import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * The ads this device joined, one record per ad, stored as JSON in the SDK's preferences.
 */
public class AdRepository
{
    private final List<Ad> ads = new ArrayList<>();

    public void load(Context context)
    {
        ads.clear();
        try
        {
            // When nothing is stored yet, the value reads as "[]" and gives an empty list.
            JSONArray array = new JSONArray(Settings.preferences(context).getString("ads", "[]"));
            for (int i = 0; i < array.length(); ++i)
            {
                ads.add(new Ad(array.getJSONObject(i)));
            }
        }
        catch (JSONException | IllegalArgumentException e)
        {
            // A bad record stops the loop: the records before it stay, and the rest are skipped.
            Logger.log("AdRepository", e.toString());
        }
    }

    public void save(Context context)
    {
        JSONArray array = new JSONArray();
        try
        {
            for (Ad ad : ads)
            {
                array.put(ad.toJson());
            }
        }
        catch (JSONException e)
        {
            Logger.log("AdRepository", e.toString());
        }
        // commit writes before returning, so the stored array is up to date when save returns.
        Settings.preferences(context).edit().putString("ads", array.toString()).commit();
    }

    /**
     * Replaces the record of the same ad, if any.
     */
    public void add(Ad ad)
    {
        for (int i = 0; i < ads.size(); ++i)
        {
            // The ad index is the record's identity, so joining an ad again replaces its old
            // record in place and keeps its position.
            if (ads.get(i).getAdIndex().equals(ad.getAdIndex()))
            {
                ads.set(i, ad);
                return;
            }
        }
        ads.add(ad);
    }

    public List<Ad> getAds()
    {
        return ads;
    }

    public Ad findByPackageName(String packageName)
    {
        // Returns the first record in list order; packages are compared exactly.
        for (Ad ad : ads)
        {
            if (ad.getPackageName().equals(packageName))
            {
                return ad;
            }
        }
        return null;
    }

    /**
     * The indexes of the ads stored COMPLETE_SUCCESS.
     */
    public List<String> getRewardedAdIds()
    {
        List<String> result = new ArrayList<>();
        for (Ad ad : ads)
        {
            if (ad.getStatus() == Ad.AdStatus.COMPLETE_SUCCESS)
            {
                result.add(ad.getAdIndex());
            }
        }
        return result;
    }
}

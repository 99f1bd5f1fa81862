/*
 * Holds one joined ad and its status, and converts it to and from the JSON object AdRepository
 * stores; only the status changes after creation.
 */
package kr.mibemex.offerwall_sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored record of an ad this device joined.
 */
public class Ad
{
    public enum AdStatus
    {
        /**
         * Statuses are stored by name, so renaming a constant makes older records fail to load.
         */
        JOIN, COMPLETE_SUCCESS, COMPLETE_FAIL, AFF_NO_RESPONSE
    }

    private final String adIndex;
    private final int adType;
    private final String adName;
    private final String packageName;
    private final int points;
    private final long time;
    private AdStatus status;

    public Ad(String adIndex, int adType, String adName, String packageName, int points, long time, AdStatus status)
    {
        this.adIndex = adIndex;
        this.adType = adType;
        this.adName = adName;
        this.packageName = packageName;
        this.points = points;
        this.time = time;
        this.status = status;
    }

    Ad(JSONObject json)
    {
        // Reads the keys toJson writes. A missing key gives "" or 0, and a missing or unknown
        // status makes valueOf throw IllegalArgumentException.
        this(json.optString("ads_idx"), json.optInt("type"), json.optString("name"), json.optString("package"),
                json.optInt("points"), json.optLong("time"), AdStatus.valueOf(json.optString("status")));
    }

    JSONObject toJson() throws JSONException
    {
        // The key names must match the JSON constructor above, or saved records come back empty.
        return new JSONObject().put("ads_idx", adIndex).put("type", adType).put("name", adName).put("package", packageName)
                .put("points", points).put("time", time).put("status", status.name());
    }

    public String getAdIndex()
    {
        return adIndex;
    }

    public int getAdType()
    {
        return adType;
    }

    public String getAdName()
    {
        return adName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public AdStatus getStatus()
    {
        return status;
    }

    /**
     * Changes only this object; AdRepository.save must run for the change to last.
     */
    public void setStatus(AdStatus status)
    {
        this.status = status;
    }
}

/*
 * Reads one offerwall ad from a server row. The client later adds two values: the join button
 * texts and whether the joined ad's app is installed.
 */
package kr.mibemex.offerwall_sdk.model;

import org.json.JSONObject;

import java.util.List;

/**
 * One row of /sdk/ad/list.
 */
public class AdItem
{
    private final String id;
    private final int type;
    private final String title;
    private final String packageName;
    private final int points;
    private final String url;
    private final String country;
    private final String blockPackages;
    private JoinTexts joinTexts;
    private boolean installedAdPackage;

    public AdItem(JSONObject row)
    {
        // Missing keys read as "" or 0, so none of these fields is null.
        id = row.optString("ads_idx");
        type = row.optInt("type");
        title = row.optString("title");
        packageName = row.optString("package");
        points = row.optInt("points");
        url = row.optString("url");
        country = row.optString("country");
        blockPackages = row.optString("block_packages");
    }

    public String getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public int getPoints()
    {
        return points;
    }

    /**
     * The ad's own URL; empty when the server gives one at join.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Empty for every country.
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * True when one of the packages the ad names as blocking (comma-separated) is installed.
     */
    public boolean isBlockedBy(List<String> installedPackages)
    {
        // Entries are compared exactly as split: "a.b,c.d" checks a.b, then c.d. An empty value
        // splits to one empty entry, which the isEmpty check skips, so such an ad is never
        // blocked.
        for (String blocking : blockPackages.split(","))
        {
            if (!blocking.isEmpty() && installedPackages.contains(blocking))
            {
                return true;
            }
        }
        return false;
    }

    public void setJoinTexts(JoinTexts joinTexts)
    {
        this.joinTexts = joinTexts;
    }

    public String getJoinText()
    {
        // Before setJoinTexts is called the button gets no text; after it, the button gets the
        // label for this ad's type, or the default.
        return joinTexts == null ? "" : joinTexts.get(type);
    }

    /**
     * Flags an ad that was joined and whose app is installed: a tap runs the app.
     */
    public void setInstalledAdPackage(boolean installedAdPackage)
    {
        this.installedAdPackage = installedAdPackage;
    }

    /**
     * AdListAdapter labels such a row as run unless the row is already marked joined.
     */
    public boolean isRunPackage()
    {
        return installedAdPackage;
    }
}

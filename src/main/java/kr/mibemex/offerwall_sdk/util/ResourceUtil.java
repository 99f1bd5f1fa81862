/*
 * Resolves a themable colour from the host app's manifest meta-data, and falls back to the SDK's
 * own colour resource.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

public class ResourceUtil
{
    /**
     * The colour the host app sets for a style key (manifest meta-data such as
     * "kr.mibemex.offerwall_sdk.style.button_bg" with a value "#RRGGBB"), or the SDK's own colour of
     * that name with "_" for ".".
     */
    public static int getAttrColor(Context context, String key)
    {
        try
        {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // aapt stores a "#RRGGBB" value as a colour int
            Object value = metaData == null ? null : metaData.get(key);
            if (value != null)
            {
                // A string value goes through Color.parseColor; an unparsable one throws
                // IllegalArgumentException, which is logged and also falls back.
                return value instanceof Integer ? (Integer) value : Color.parseColor(value.toString());
            }
        }
        catch (PackageManager.NameNotFoundException | IllegalArgumentException e)
        {
            Logger.log("ResourceUtil", key + ": " + e);
        }
        // Example: key "kr.mibemex.offerwall_sdk.style.button_bg" looks up the colour
        // kr_mibemex_offerwall_sdk_style_button_bg; if no such colour exists, getIdentifier gives
        // 0 and getColor throws.
        return context.getColor(context.getResources().getIdentifier(key.replace('.', '_'), "color", context.getPackageName()));
    }
}

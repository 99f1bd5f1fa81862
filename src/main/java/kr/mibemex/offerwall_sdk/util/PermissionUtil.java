/*
 * Checks runtime permissions and opens this app's page in system settings, where a user can grant
 * permissions that were denied.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil
{
    public static boolean hasPermissions(Context context, String[] permissions)
    {
        // The loop stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions)
        {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public static void openAppSettings(Context context)
    {
        // The "package" URI with this app's own package name selects its details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}

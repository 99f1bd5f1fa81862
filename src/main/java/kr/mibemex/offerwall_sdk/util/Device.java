/*
 * Answers questions about the device through system services: which packages are installed, the
 * carrier name and the kind of data connection.
 */
package kr.mibemex.offerwall_sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class Device
{
    public static List<String> getInstalledPackages(Context context)
    {
        List<String> packages = new ArrayList<>();
        // From Android 11, the list holds only the packages visible to the host app under package
        // visibility rules.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0))
        {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        try
        {
            // An unknown package throws NameNotFoundException, which is the "not installed"
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static String getCarrier(Context context)
    {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperatorName can also return "" when no network is registered.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /**
     * "wifi", the mobile network's type (with the phone-state permission), or "" offline.
     */
    public static String getNetwork(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        if (capabilities == null)
        {
            return "";
        }
        // Wi-Fi is checked first, so any other connected transport takes the mobile branch.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        {
            return "wifi";
        }
        if (PermissionUtil.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}))
        {
            // getDataNetworkType needs READ_PHONE_STATE, hence the check; the result is "mobile-"
            // followed by the value of a TelephonyManager.NETWORK_TYPE_ constant.
            return "mobile-" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataNetworkType();
        }
        // Without the permission, the type is left out.
        return "mobile";
    }
}

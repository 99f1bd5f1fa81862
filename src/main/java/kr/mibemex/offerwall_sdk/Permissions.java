/*
 * A constants holder with one public array of runtime permission names for the host app to read.
 */
package kr.mibemex.offerwall_sdk;

import android.Manifest;

public class Permissions
{
    /**
     * Runtime permissions the SDK needs: the phone state gives Device.getNetwork the mobile
     * network's type.
     */
    public static final String[] REQUIRED = {Manifest.permission.READ_PHONE_STATE};
}

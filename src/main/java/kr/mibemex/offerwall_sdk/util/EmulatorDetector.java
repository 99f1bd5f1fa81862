/*
 * Reports whether the app runs on an emulator by matching the Build fingerprint, hardware, model
 * and product strings against known emulator values.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector
{
    /**
     * An emulator's system image names itself in the Build properties.
     */
    public static boolean isEmulator(Context context)
    {
        // One match is enough; a device that matches none of these is treated as real hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk_gphone") || Build.PRODUCT.equals("google_sdk");
    }
}

/*
 * Reports an emulator from Build field patterns alone; the context argument is not read.
 */
package com.nekolaboratory;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the outside emulator check, which no registry serves: it tells an emulator from the
 * device's Build properties, as an emulator's system image names itself.
 */
public class EmulatorDetector {
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
    }
}

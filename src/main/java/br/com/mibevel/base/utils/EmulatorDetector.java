/*
 * Guesses whether the app runs in an emulator from Build fields; it is one static check with no
 * state.
 */
package br.com.mibevel.base.utils;

import android.os.Build;

/**
 * Tells an emulator from a device by the build properties that emulator images set.
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        // Any single test matching is enough; only the brand and device test needs both fields to
        // start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}

/*
 * isRooted runs three checks in order and returns true at the first hit. It checks the build tags
 * first, then each path in SU_PATHS, then each package in SUPERUSER_APPS. It returns false only
 * when all of them fail.
 */
package br.com.mibevel.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by a build signed with test keys, an su binary in the system paths or
 * an installed superuser app.
 */
public class RootDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"};
    private static final String[] SUPERUSER_APPS = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.topjohnwu.magisk"};

    public static boolean isRooted(Context context) {
        // Build.TAGS can be null, hence the guard before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        for (String app : SUPERUSER_APPS) {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the return means the app is present. The caught exception just moves the
            // loop to the next name.
            try {
                context.getPackageManager().getPackageInfo(app, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}

package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks in one request for the permissions of the list that are not granted yet.
 */
object PermissionHelperOld {
    @JvmStatic
    fun checkAndRequestMultiplePermission(activity: Activity, requestCode: Int, permissions: MutableList<String>) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }
}

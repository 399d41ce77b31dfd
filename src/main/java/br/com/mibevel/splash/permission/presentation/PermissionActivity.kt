/*
 * Shows the access-permission screen. When launched with TYPE_ACCESS_TERMS_SCREEN, it either
 * requests POST_NOTIFICATIONS, when PermissionUserObject reports that request as mandatory, or
 * saves the permission state right away. The notification item is made visible only in that
 * mandatory case. The confirm button opens PolicyDialogFragment. Results with request code 50 save
 * the state, and results with other codes are passed on to the attached fragments.
 */
package br.com.mibevel.splash.permission.presentation

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.mibevel.base.R
import br.com.mibevel.splash.permission.presentation.dialog.PolicyDialogFragment
import br.com.mibevel.splash.permission.utils.PermissionUserObject
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.LocaleHelper

class PermissionActivity : MibevelBaseActivity() {

    companion object {
        const val TYPE_ACCESS_TERMS_SCREEN = "TYPE_ACCESS_TERMS_SCREEN"
    }

    /**
     * Lazy lookups, so they must not be read before setContentView has set the layout.
     */
    private val confirmPermissionBtn: Button by lazy { findViewById<Button>(R.id.btn_confirm_access_permission) }
    private val notificationPermission: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.permission_notification_item) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleHelper.setLocale(context)
        setContentView(R.layout.permission_activity)
        if (intent.getBooleanExtra(TYPE_ACCESS_TERMS_SCREEN, false)) {
            if (PermissionUserObject.requestNotificationIsMandatory()) {
                // Request code 50 must match the check in onRequestPermissionsResult, which is
                // where the state gets saved after the prompt.
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 50)
            } else {
                PermissionUserObject.savePermission(this, intent)
            }
        }

        if (PermissionUserObject.requestNotificationIsMandatory()) {
            notificationPermission.visible()
        }

        confirmPermissionBtn.setOnClickListener {
            PolicyDialogFragment().show(supportFragmentManager, "")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The state is saved whether the permission was granted or denied, passing the activity's
        // own intent along.
        if (requestCode == 50) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUserObject.savePermission(context, intent)
            } else {
                PermissionUserObject.savePermission(context, intent)
            }
        } else {
            verifyHasFragments(permissions, grantResults)
        }
    }

    /**
     * Each attached fragment gets the result under request code 50, not the code the activity
     * received.
     */
    private fun verifyHasFragments(permissions: Array<out String>, grantResults: IntArray) {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onRequestPermissionsResult(50, permissions, grantResults)
        }
    }
}

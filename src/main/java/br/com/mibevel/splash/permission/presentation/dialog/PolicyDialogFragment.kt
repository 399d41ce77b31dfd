/*
 * Shows the policy dialog with two buttons: one opens the access-terms screen flagged as reached
 * from here, and the other accepts. On API level 33 or higher, accepting first asks for the
 * notification permission through the registered launcher. Whatever the answer, the dialog is
 * dismissed and control passes to PermissionUserObject.savePermission, which stores the terms
 * version and redirects to the splash module. Below that level, accepting saves and redirects at
 * once.
 */
package br.com.mibevel.splash.permission.presentation.dialog

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.splash.permission.utils.PermissionUserObject
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.utils.ui.dialog.MaterialDesignDialog

class PolicyDialogFragment : MaterialDesignDialog() {

    private var hasExternalPermission: Boolean = false

    companion object {
        const val TYPE_ACCESS_TERMS_SCREEN = "TYPE_ACCESS_TERMS_SCREEN"
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires. Granted or denied, the callback takes the same path, so the
     * user's answer never blocks leaving the dialog.
     */
    private val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->

        if (isGranted) {
            dialog?.dismiss()

            PermissionUserObject.savePermission(requireContext(), activity?.intent)
        } else {
            dialog?.dismiss()

            PermissionUserObject.savePermission(requireContext(), activity?.intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.policy_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val permissionPolicyOkButton = view.findViewById<TextView>(R.id.policy_dialog_ok_button)
        val readMoreBtn = view.findViewById<TextView>(R.id.policy_dialog_cancel_button)


        val permissions =  ExternalApis.requirePermissions()
        val listPermission = HashSet<String>()
        readMoreBtn.text = getString(R.string.Policy_btn_readmore)
        permissionPolicyOkButton.text = getString(R.string.policy_acept_btn)

        if (permissions.isNotEmpty()) {
            hasExternalPermission = true
            listPermission.addAll(permissions)
        }

        readMoreBtn.setOnClickListener {
                it.context.let{
                val intent = Intent(it, AccessTermsActivity::class.java)
                // The true flag makes the terms screen's confirm button open PermissionActivity
                // instead of doing nothing.
                intent.putExtra(AccessTermsActivity.TYPE_ACCESS_TERMS_SCREEN, true)
                startActivity(intent)
            }
        }
        permissionPolicyOkButton.setOnClickListener {
            // True on API 33 and up, where posting notifications needs a runtime permission.
            if (PermissionUserObject.requestNotificationIsMandatory()) {
                requestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                PermissionUserObject.savePermission(requireContext(), activity?.intent)
            }
        }
    }
}

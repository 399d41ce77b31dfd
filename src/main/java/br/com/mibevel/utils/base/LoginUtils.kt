package br.com.mibevel.utils.base

import br.com.mibevel.R
import br.com.mibevel.service.MibevelApplication

/**
 * Whether the store lets only logged-in clients in (a setting of the build), and the text that
 * says so on the login screen.
 */
object LoginUtils {
    fun requiredLogin(): Boolean = MibevelApplication.getInstance().resources.getBoolean(R.bool.MIBEVEL_REQUIRED_LOGIN)

    fun requiredLoginTextExplication(): String = MibevelApplication.getInstance().getString(R.string.required_login_explication)
}

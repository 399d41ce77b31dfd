package br.com.mibevel.utils.ui.extensions

import android.content.Context

/**
 * The versionName of the installed app, "" when the package reports none.
 */
fun Context.getApplicationVersion(): String =
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""

package br.com.mibevel.externalapis

import android.content.Context
import android.util.Log

/**
 * Log lines of the app's own diagnostics, written to the device log.
 */
object ExternalLog {
    fun i(context: Context, message: String) {
        Log.i(context.javaClass.simpleName, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}

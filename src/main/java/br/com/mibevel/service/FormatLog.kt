package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError

/**
 * A line for the crash reports: the error's codes and message, then where it happened.
 */
object FormatLog {
    @JvmStatic
    fun format(error: MibevelError, stackTrace: String): String =
        "MibevelError code=${error.code} httpCode=${error.httpCode} message=${error.message}\n$stackTrace"
}

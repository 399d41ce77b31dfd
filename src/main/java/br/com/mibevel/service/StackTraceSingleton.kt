package br.com.mibevel.service

/**
 * The calling thread's stack, as text, for the crash reports.
 */
class StackTraceSingleton private constructor() {

    fun getStackTrace(): String = Thread.currentThread().stackTrace.drop(3).joinToString("\n") { "    at $it" }

    companion object {
        private val instance = StackTraceSingleton()

        @JvmStatic
        fun getInstance() = instance
    }
}

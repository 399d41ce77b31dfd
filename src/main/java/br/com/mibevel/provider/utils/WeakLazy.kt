package br.com.mibevel.provider.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Lazy delegate that keeps its value only weakly: once the value is collected, the next read
 * runs the initializer again.
 */
class WeakLazy<T>(private val initializer: () -> T) {
    private var reference: WeakReference<T>? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        reference?.get()?.let { return it }
        val value = initializer()
        reference = WeakReference(value)
        return value
    }
}

package br.com.mibevel.controller.interfaces

import android.content.Context

/**
 * Serves one module: runs its actions and creates its objects (the redirect object under
 * "defaultRedirectObject").
 */
interface ControllerInterface {
    fun hasAction(action: String): Boolean
    fun callAction(action: String, context: Context, data: Any?): Boolean
    fun createObject(action: String, data: Any?): Any?
}

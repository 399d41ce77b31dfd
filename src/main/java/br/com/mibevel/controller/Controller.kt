/*
 * Keeps a process-wide map from ModuleName to the controller registered for it. The query and call
 * methods look the module up and return false or null when nothing is registered, so a missing
 * module never throws here.
 */
package br.com.mibevel.controller

import android.content.Context
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface

/**
 * The module registry: the application registers the controller of each module it has.
 */
object Controller {
    private val modules = HashMap<ModuleName, ControllerInterface>()

    @JvmStatic
    fun register(module: ModuleName, controller: ControllerInterface) {
        // Registering the same module again replaces the earlier controller.
        modules[module] = controller
    }

    @JvmStatic
    fun getModuleInterface(module: ModuleName): ControllerInterface? = modules[module]

    @JvmStatic
    fun hasModule(module: ModuleName): Boolean = modules.containsKey(module)

    @JvmStatic
    fun hasAction(module: ModuleName, action: String): Boolean = modules[module]?.hasAction(action) ?: false

    /**
     * This gives false both when the module is missing and when its controller returns false.
     */
    @JvmStatic
    fun callAction(context: Context, module: ModuleName, action: String, data: Any?): Boolean =
            modules[module]?.callAction(action, context, data) ?: false

    @JvmStatic
    @JvmOverloads
    fun createObjectJava(module: ModuleName, action: String, data: Any? = null): Any? =
            modules[module]?.createObject(action, data)
}

/*
 * Builds a diagnostic screen that lists the app's modules. A RecyclerView shows one header row
 * with the build hash, the current cart id and whether the service URL contains "homolog". Below
 * it comes one row per ModuleName value, with a switch showing whether Controller reports that
 * module as present. Tapping the build hash or cart id copies it to the clipboard. The toolbar
 * also offers a Crash action that, after confirmation, throws an exception to bring the app down
 * on purpose.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class ModulesListActivity : MibevelBaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_modules_list)

    val modulesList: RecyclerView = findViewById(R.id.modules_list)
    modulesList.layoutManager = LinearLayoutManager(this)
    modulesList.adapter = Adapter(this)

    setDisplayHomeAsUpEnabled(true)
    title = "App Modules"
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    // The menu item is added in code rather than from a menu resource, and it is always shown in
    // the toolbar.
    menu?.add("Crash")?.apply {
      setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
      icon = tintNavigationIcon(R.drawable.ic_danger_crash)

      setOnMenuItemClickListener {
        onCrashClick()

        true
      }
    }

    return true
  }

  /**
   * The OK listener throws a RuntimeException on the UI thread, which ends the app. Cancel only
   * logs the refusal through ExternalLog and closes the dialog.
   */
  private fun onCrashClick() {
    val dialog = MibevelDialog(this, MibevelDialog.Type.WARNING)

    dialog.title = "Quebrar o aplicativo?"
    dialog.description = "Essa operação é irreversível"

    dialog.setOkText(R.string.label_yes)
    dialog.setOnOkClickListener {
      throw RuntimeException("This is a planned crash")
    }

    dialog.setCancelText(R.string.label_no)
    dialog.setOnCancelClickListener {
      ExternalLog.i(this, "Someone try to crash app, but refused")
      dialog.dismiss()
    }

    dialog.show()
  }

  override fun onPause() {
    super.onPause()
    // Hides the soft keyboard when the screen loses focus.
    KeyboardHelper.hide(this, toolbar)
  }

  /**
   * Position 0 is the header, and every later position maps to a ModuleName value shifted by one.
   */
  private class Adapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
      const val TYPE_HEADER = 0
      const val TYPE_CONTENT = 1
    }

    private fun setPrettyText(textView: TextView, text:CharSequence?) {
      val spannableString = SpannableString(text ?: "")
      // A null text (no cart yet) shows empty: the span covers length 0, so nothing is underlined
      // and no range error occurs.
      spannableString.setSpan(UnderlineSpan(), 0, text?.length ?: 0, 0)
      textView.text = spannableString
    }

    /**
     * One extra row for the header: with 5 enum values, 6 rows are shown.
     */
    override fun getItemCount(): Int = ModuleName.values().size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is Header) {
        setPrettyText(holder.build,MibevelServiceConfig.buildHash)
        setPrettyText(holder.cartId, CartRepository.getInstance().cartId)
        // The switch only shows whether the URL contains "homolog", and a null URL shows false. No
        // listener is attached, so toggling it changes nothing.
        holder.isHomolog.isChecked = MibevelServiceConfig.url?.contains("homolog") ?: false
      } else if (holder is Holder) {
        // Position 1 maps to index 0, the first enum value. Position 0 never reaches this branch
        // because it always gets a Header holder.
        val moduleName = ModuleName.values()[position - 1]
        if (moduleName.type.startsWith("MIBEVEL_")) {
          // Drops the 8-character "MIBEVEL_" prefix, e.g. "MIBEVEL_CART" is shown as "CART".
          holder.name.text = moduleName.type.substring(8)
        } else {
          holder.name.text = moduleName.type
        }
        // The switch shows the current module state, but no listener is attached, so toggling it
        // does not enable or disable the module.
        holder.state.isChecked = Controller.hasModule(moduleName)
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return if (viewType == TYPE_HEADER) {
        Header(LayoutInflater.from(context).inflate(R.layout.adapter_module_header, parent, false))
      }else {
        Holder(LayoutInflater.from(context).inflate(R.layout.adapter_module, parent, false))
      }
    }

    /**
     * Only position 0 is the header, and both onCreateViewHolder and onBindViewHolder rely on this
     * split.
     */
    override fun getItemViewType(position: Int): Int {
      return if (position == 0) {
        TYPE_HEADER
      }else {
        TYPE_CONTENT
      }
    }

    private class Header(view: View) : RecyclerView.ViewHolder(view) {
      val build: TextView = view.findViewById(R.id.module_header_commit_hash)
      val cartId: TextView = view.findViewById(R.id.module_header_cart_id)
      val isHomolog: Switch = view.findViewById(R.id.module_header_is_homolog)

      init {
        copyOnClick(build)
        copyOnClick(cartId)
      }

      /**
       * Copies whatever text the view shows at tap time, using the clip label "nothing".
       */
      private fun copyOnClick(textView: TextView) {
        textView.setOnClickListener {
          val clipboardManager = textView.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
          ClipData.newPlainText("nothing", textView.text)?.let { clip ->
            clipboardManager?.setPrimaryClip(clip)
            Toast.makeText(textView.context, "Copiado para a área de transferência", Toast.LENGTH_SHORT).show()
          }
        }
      }
    }

    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      val name: TextView = itemView.findViewById(R.id.module_name)
      val state: Switch = itemView.findViewById(R.id.module_state)
    }
  }
}

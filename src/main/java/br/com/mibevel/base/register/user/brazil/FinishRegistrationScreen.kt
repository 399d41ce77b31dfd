/*
 * Shows the final screen after registration. onCreate loads the layout, renders a store-configured
 * HTML string into the alert text and makes the button open ConsultEmailActivity. The view fields
 * are lazy, so they resolve only after setContentView has run.
 */
package br.com.mibevel.base.register.user.brazil

import android.content.Intent
import android.os.Bundle
import androidx.core.text.HtmlCompat
import br.com.mibevel.base.R
import br.com.mibevel.base.consult.ConsultEmailActivity
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

class FinishRegistrationScreen : MibevelBaseActivity() {

    /**
     * Resolved on first access. Reading this field or btnRedirect before setContentView would fail
     * because the views are not yet inflated.
     */
    private val alertText : MibevelTextView by lazy { findViewById<MibevelTextView>(R.id.alert_text) }
    private val btnRedirect : MibevelButton by lazy { findViewById<MibevelButton>(R.id.button_redirect) }
    /**
     * Null when the configuration has no value, in which case onCreate sets the alert text to
     * null.
     */
    private val descriptionText : String? by lazy {
        StoreConfig.getString(ConfigurationEnum.textFinishRegisterByEmailQuery)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_finish_registration_screen)
        title = null
        // Flag 0 selects the legacy HTML parsing mode.
        alertText.text = descriptionText?.let { HtmlCompat.fromHtml(it, 0) }
        btnRedirect.setOnClickListener { redirectToConsultEmail() }
    }

    private fun redirectToConsultEmail() {
        startActivity(
            Intent(applicationContext, ConsultEmailActivity::class.java)
        )
    }

}

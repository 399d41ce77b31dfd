/*
 * The view inflates its layout into itself, looks up the check box and the four fields, and ties
 * the fields' container visibility to the check box. isCompanyChecked gates isValid,
 * fillClientData and every getter, so while the box is unchecked the getters return null.
 * setCNPJMask stores a mask that isValid later uses as the exact length the document must have.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.Mask

/**
 * The company fields of the client forms (document, legal and trade names, state inscription),
 * shown while "company" is checked.
 */
class CorporateProfileFieldsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val companyCheck: CheckBox
    private val fields: LinearLayout
    private val document: EditText
    private val realName: EditText
    private val tradeMarkName: EditText
    private val stateInscription: EditText
    /**
     * This stays null until setCNPJMask is called. While it is null, isValid skips the length
     * rule.
     */
    private var documentMask: String? = null

    val isCompanyChecked: Boolean
        get() = companyCheck.isChecked

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_corporate_profile_fields, this)
        companyCheck = findViewById(R.id.company_check)
        fields = findViewById(R.id.company_fields)
        document = findViewById(R.id.company_document)
        realName = findViewById(R.id.company_real_name)
        tradeMarkName = findViewById(R.id.company_trade_mark_name)
        stateInscription = findViewById(R.id.company_state_inscription)
        // The listener fires only when the checked state changes, so the fields' visibility before
        // the first change comes from the layout.
        companyCheck.setOnCheckedChangeListener { _, checked -> fields.visibility = if (checked) VISIBLE else GONE }
    }

    fun setCNPJMask() {
        documentMask = context.getString(R.string.mask_cnpj)
        Mask.insert(document, documentMask!!)
    }

    fun setVisibleFields() {
        // Checking the box fires the listener above when the state changes, and that shows the
        // fields.
        companyCheck.isChecked = true
    }

    fun isEditClientScreen() {
        // This hides only the check box. Its checked state, and so the fields' visibility and what
        // the getters return, stay as they were.
        companyCheck.gone()
    }

    fun setEnableDocumentCompany(enabled: Boolean) {
        document.isEnabled = enabled
    }

    fun setHintEcuadorEnterprise() {
        document.setHint(R.string.hint_company_document_ecuador)
    }

    /**
     * Without "company" checked the fields pass; else the document (the whole mask, when it has
     * one) and the legal name are required.
     */
    fun isValid(last: Boolean): Boolean {
        if (!isCompanyChecked) return last
        // The last flag goes into the document check, and that check's result goes into the
        // legal-name check, so a chain of calls carries one flag. The length rule compares the
        // masked text with the mask string, so a partly typed document with a mask fails.
        val valid = document.validate(arrayOf({ it.isNotEmpty() }, { documentMask == null || it.length == documentMask!!.length }),
                last, R.string.please_inform_cnpj, R.string.error_invalid_cnpj)
        return realName.validate({ it.isNotEmpty() }, valid, R.string.please_inform_name)
    }

    /**
     * Unlike isValid, this checks the document and legal name whether or not the box is checked,
     * and applies no length rule.
     */
    fun isValidEcuador(last: Boolean): Boolean {
        val valid = document.validate({ it.isNotEmpty() }, last, R.string.generic_error_hint)
        return realName.validate({ it.isNotEmpty() }, valid, R.string.please_inform_name)
    }

    fun fillClientData(client: ClientData) {
        // isCorporate is written either way, but the four company values are written only when the
        // box is checked. Unchecking therefore leaves any earlier values in the client.
        client.isCorporate = isCompanyChecked
        if (isCompanyChecked) {
            client.cnpj = getCompanyDocument()
            client.corporateName = getCompanyRealName()
            client.tradingName = getCompanyTradeMarkName()
            client.stateInscription = getCompanyStateInscription()
        }
    }

    fun setCompanyInformation(client: ClientData) {
        // Setting the check box first shows or hides the fields through the listener. The texts
        // are set whatever the state.
        companyCheck.isChecked = client.isCorporate
        document.setText(client.cnpj)
        realName.setText(client.corporateName)
        tradeMarkName.setText(client.tradingName)
        stateInscription.setText(client.stateInscription)
    }

    /**
     * The document text passes through Mask.unmask before it is returned.
     */
    fun getCompanyDocument(): String? = if (isCompanyChecked) Mask.unmask(document.text.toString()) else null

    fun getCompanyRealName(): String? = if (isCompanyChecked) realName.text.toString() else null

    fun getCompanyTradeMarkName(): String? = if (isCompanyChecked) tradeMarkName.text.toString() else null

    fun getCompanyStateInscription(): String? = if (isCompanyChecked) stateInscription.text.toString() else null
}

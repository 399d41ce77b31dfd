/*
 * Shows the address from a postal-code range model passed as a JSON extra, and switches the screen
 * between a confirmation state and an unavailable state based on the model's response code.
 * onCreate parses the extra and hides each address line that is null or empty. When the code is
 * not VALID, it also relabels the title, the link and the button. Clicks are delegated to
 * DetailPostalCodePresenter, which calls back into the View methods below to navigate, show errors
 * or ask for confirmation. The parsed model field is read both by onCreate's click handlers and by
 * the dialog's ok action.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.sellerWhiteLabel.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

class DetailPostalCodeActivity : MibevelBaseActivity(), DetailPostalCodeContract.View {

    /**
     * Null until onCreate parses the extra, and it stays null if parsing fails. Every read uses
     * safe calls, so a null model hides all address lines and takes the non-VALID branches.
     */
    private var rangePostalCodeSwlModel: RangePostalCodeSwlModel? = null
    /**
     * These views are looked up lazily, so none of them may be read before setContentView runs in
     * onCreate.
     */
    private val tv_seller_whitelabel_title by lazy {
        findViewById<TextView>(R.id.tv_seller_whitelabel_title)
    }
    private val tv_seller_whitelabel_title_split by lazy {
        findViewById<TextView>(R.id.tv_seller_whitelabel_title_split)
    }
    private val tv_seller_whitelabel_adress_sucess_street by lazy {
        findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_street)
    }
    private val tv_seller_whitelabel_adress_sucess_neighbourhood by lazy {
        findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_neighbourhood)
    }
    private val tv_seller_whitelabel_adress_sucess_city by lazy {
        findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_city)
    }
    private val tv_seller_whitelabel_adress_sucess_postal_code by lazy {
        findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_adress_sucess_postal_code)
    }
    private val tv_seller_whitelabel_other by lazy {
        findViewById<MibevelTextView>(R.id.tv_seller_whitelabel_other)
    }
    private val btn_seller_whitelabel_start by lazy {
        findViewById<MibevelButton>(R.id.btn_seller_whitelabel_start)
    }

    /**
     * The presenter gets this activity as its View when the activity object is constructed, before
     * onCreate.
     */
    private val presenter = DetailPostalCodePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_code_postal_seller_whitelabel)

        setDisplayHomeAsUpEnabled(true)

        val intent = this.intent
        try {
            // A missing extra becomes an empty string, for which Gson returns null rather than
            // throwing, so the model also ends up null in that case.
            rangePostalCodeSwlModel = Gson().fromJson(intent.getStringExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE)?: "", RangePostalCodeSwlModel::class.java)
        } catch (e: Exception) {
            // an unreadable extra leaves the model null
        }
        // Read once and used by both click handlers. A null model gives null here, which is not
        // VALID, so the fallback texts and actions apply.
        val messageResponse = rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription

        // Each address line is hidden when its value is null or empty; otherwise it shows the
        // value.
        tv_seller_whitelabel_adress_sucess_street.apply {
            if (rangePostalCodeSwlModel?.street.isNullOrEmpty()){
                gone()
            }else{
                text = rangePostalCodeSwlModel?.street
            }
        }

        tv_seller_whitelabel_adress_sucess_neighbourhood.apply {
            if (rangePostalCodeSwlModel?.neighbourhood.isNullOrEmpty()){
                gone()
            }else{
                text = rangePostalCodeSwlModel?.neighbourhood
            }
        }
        tv_seller_whitelabel_adress_sucess_city.apply {
            if (rangePostalCodeSwlModel?.city.isNullOrEmpty()){
                gone()
            }else{
                text = rangePostalCodeSwlModel?.city
            }
        }
        tv_seller_whitelabel_adress_sucess_postal_code.apply {
            if (rangePostalCodeSwlModel?.postalCode.isNullOrEmpty()){
                gone()
            }else{
                // The postal code goes through Mask with the "#####-###" pattern before it is
                // inserted into the string resource. A missing code falls back to "".
                text = getContext().getString(R.string.seller_whitelabel_detail_adress_postal_code_text, Mask.apply("#####-###", rangePostalCodeSwlModel?.postalCode?: ""))
            }
        }

        // Only NOTAVAILABLEPOSTALCODE and INVALIDPOSTALCODE replace the title and reveal the
        // second title line. Any other non-VALID code, including null, keeps the layout's title.
        if(rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.NOTAVAILABLEPOSTALCODE ||
                rangePostalCodeSwlModel?.responseMessageSwl?.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.INVALIDPOSTALCODE) {

            tv_seller_whitelabel_title.text = getContext().getString(R.string.seller_whitelabel_detail_adress_main_text_no_available)
            tv_seller_whitelabel_title_split.visible()
            tv_seller_whitelabel_title_split.text = getContext().getString(R.string.seller_whitelabel_detail_adress_main_text_no_available_part2)
        }

        // For VALID, the link keeps its layout text and asks the presenter to check another postal
        // code. Otherwise it is relabelled and navigates with the manager's stored store and
        // navigateDefaultPostalCode set to true. Both the label and the click branch test
        // messageResponse, so they stay in step.
        tv_seller_whitelabel_other.apply {
            if (messageResponse != ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                text = getContext().getString(R.string.seller_whitelabel_no_postal_code)
            }
            setOnClickListener {
                if (messageResponse == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                    presenter.checkAnotherPostalCode()
                } else {
                    presenter.startNavigate(selectedPostalCode = rangePostalCodeSwlModel?.postalCode
                            ?: "", store = SellerWhiteLabelManager.getInstance().getSellerWhiteLabelStore(),
                            hasAnotherPostalCode = SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel, navigateDefaultPostalCode = true)
                }

            }
        }
        // For VALID, the button navigates with the model's first store and
        // navigateDefaultPostalCode set to false. Otherwise it is relabelled and opens the chooser
        // screen through goToChooseSlw.
        btn_seller_whitelabel_start.apply {
            if (messageResponse != ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                text = getContext().getString(R.string.seller_whitelabel_other_postal_code)
            }
            setOnClickListener {
                if (messageResponse == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {

                    presenter.startNavigate(selectedPostalCode = rangePostalCodeSwlModel?.postalCode ?: ""
                            , store = rangePostalCodeSwlModel?.storeList?.get(0)
                            , hasAnotherPostalCode = SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel
                            , navigateDefaultPostalCode = false)
                } else {
                    goToChooseSlw()
                }
            }
        }

    }

    /**
     * Opens SellerWhiteLabelActivity with the "CHOOSE_ANOTHER_STORE" flag set to true; this
     * activity is not finished.
     */
    override fun goToChooseSlw() {
        val intent = Intent(getContext(), SellerWhiteLabelActivity::class.java).apply {
            putExtra("CHOOSE_ANOTHER_STORE", true)
        }
        startActivity(intent)
    }

    override fun goToHome() {
        startActivity(Intent(getContext(), HomeActivity::class.java))
    }

    /**
     * The presenter's message is inserted into a formatted string resource and shown as a long
     * toast.
     */
    override fun showError(error: String) {
        Toast.makeText(getContext(), getContext().getString(R.string.seller_whitelabel_error_set_postal_code, error), Toast.LENGTH_LONG).show()
    }

    /**
     * Cancel only dismisses the dialog. Ok dismisses it, then navigates like the VALID start
     * button but with hasAnotherPostalCode forced to false.
     */
    override fun askForChangePostalCode() {
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.ERROR)
        dialog.setTitle(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_title))
        dialog.setDescription(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_description))
        dialog.setOkText(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_ok))
        dialog.setCancelText(getContext().getString(R.string.seller_whitelabel_dialog_change_postal_code_warning_cancel))
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.setOnOkClickListener {
            dialog.dismiss()
            presenter.startNavigate(selectedPostalCode = rangePostalCodeSwlModel?.postalCode ?: ""
                    , store = rangePostalCodeSwlModel?.storeList?.get(0)
                    , hasAnotherPostalCode = false
                    , navigateDefaultPostalCode = false)
        }
        dialog.show()
    }
}

/*
 * Shows the cart's coupon row in one of two states: an entry field when no usable coupon is
 * applied, or a summary with the code or a configured text, the formatted value and a remove
 * button. init inflates the layout once and caches its views in nullable fields. config must run
 * before the row is visible or has its callbacks wired, and it can run again for each new cart.
 * setCartLayoutConfig only restyles the title and hides the icon. setEnabled touches only the
 * input field.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.cart.R
import br.com.mibevel.cart.utils.CartCouponHelper
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelEditText
import com.google.android.material.textfield.TextInputLayout

class MibevelCoupon @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var icon: ImageView? = null
    private var textCouponTitle: TextView? = null
    private var textCouponTitleInputLayout: TextInputLayout? = null
    private var textPriceTitle: TextView? = null
    /**
     * Public, unlike the other cached views.
     */
    var inputCoupon: MibevelEditText? = null
    private var textCouponLabel: TextView? = null
    private var buttonCouponRemove: ImageView? = null
    private var couponTextWatcher: TextWatcher? = null


    init {
        View.inflate(context, R.layout.widget_mibevel_coupon, this)

        icon = findViewById(R.id.resume_coupon_icon)
        textCouponTitle = findViewById(R.id.mibevel_coupon_title)
        textCouponTitleInputLayout = findViewById(R.id.input_mibevel_coupon_text_layout)
        textPriceTitle = findViewById(R.id.text_mibevel_price_label)
        inputCoupon = findViewById(R.id.input_mibevel_coupon)
        textCouponLabel = findViewById(R.id.text_mibevel_coupon_label)
        buttonCouponRemove = findViewById(R.id.button_mibevel_coupon_remove)
    }

    fun setCartLayoutConfig() {
        textCouponTitle?.let {
            // The cast assumes the title's parent gives it margin-capable params. Assigning the
            // params back below makes the view request a new layout.
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.marginStart = 0

            it.layoutParams = params
            it.textSize = 16f
            it.isAllCaps = true
            it.setTypeface(null, Typeface.NORMAL)
        }

        icon?.gone()

    }

    fun config(cart: Cart, doOnCouponAdded: (String) -> Unit, doOnCouponRemoved: (String) -> Unit) {

        visible()

        // These are store-level overrides. A null or empty title keeps the layout's own text, and
        // an empty hint falls back to the hint_coupon string.
        val couponTextTypeWhenValid = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultTitleText)

        val couponEditTextHint = StoreConfig.getString(ConfigurationEnum.overrideCouponDefaultEditTextHint)

        if (!couponTextTypeWhenValid.isNullOrEmpty()) textCouponTitle?.text = couponTextTypeWhenValid


        if (couponEditTextHint.isNullOrEmpty()) {
            textCouponTitleInputLayout?.hint = context.getString(R.string.hint_coupon)
        } else {
            textCouponTitleInputLayout?.hint = couponEditTextHint
        }

        //sem cupom válido (ou cupom igual ao do funcionário): mostra o campo de entrada
        if (cart.coupon == null || TextUtils.isEmpty(cart.coupon?.code) || cart.coupon?.code == cart.employee?.code) {

            textPriceTitle?.gone()
            textCouponLabel?.gone()

            // Clears any leftover text and success state, so the field starts empty whenever no
            // coupon is applied.
            inputCoupon?.setText("")
            inputCoupon?.setSuccess(false)

            buttonCouponRemove?.gone()

            textCouponTitleInputLayout?.visible()
            inputCoupon?.visible()

        } else {
            // Used only below, to choose between the gift text and the generic valid-coupon text.
            val gift = CartCouponHelper.getGiftByCoupon(cart)

            val beneficioGiftTypeWhenValid = StoreConfig.getString(ConfigurationEnum.couponTextWhenValidWithGift)
            val couponTextWhenValid = StoreConfig.getString(ConfigurationEnum.couponTextWhenValid)

            buttonCouponRemove?.visible()

            textCouponTitleInputLayout?.gone()
            inputCoupon?.gone()

            inputCoupon?.setSuccess(true)
            // The coupon code is the default label. A configured text chosen below may replace it.
            textCouponLabel?.text = cart.coupon?.code
            textCouponLabel?.visible()

            textCouponTitle?.visible()
            textPriceTitle?.visible()
            textPriceTitle?.text = PriceFormatter.format(cart.coupon?.value!!)

            // Precedence is gift text (only if a gift is found and the text is set), then the
            // generic valid text, then the code. For example, with no gift and an empty
            // couponTextWhenValid, the label stays the code.
            if (gift != null && !beneficioGiftTypeWhenValid.isNullOrEmpty()) {
                textCouponLabel?.text = beneficioGiftTypeWhenValid
            } else if (!couponTextWhenValid.isNullOrEmpty()) {
                textCouponLabel?.text = couponTextWhenValid
            }
        }

        // The listener captures this call's cart, so a removal reports the coupon code of the cart
        // most recently passed to config.
        buttonCouponRemove?.setOnClickListener { doOnCouponRemoved(cart.coupon?.code!!) }

        // Each call to config replaces the previous watcher, so only one stays attached.
        couponTextWatcher?.let { inputCoupon?.removeTextChangedListener(it) }
        couponTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // Any edit drops the success mark before the text changes, since the typed text no
                // longer matches an applied coupon.
                inputCoupon?.setSuccess(false)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {}
        }.also { inputCoupon?.addTextChangedListener(it) }

        // Setting the listener replaces the previous one, so repeated config calls don't stack
        // handlers.
        inputCoupon?.setOnEditorActionListener { view, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doOnCouponAdded(view.text.toString())
            }

            // Returning false leaves the action unconsumed, so the widget's default Done handling
            // still runs after the callback.
            false
        }

    }

    /**
     * Only the input field's enabled state changes; the container and the remove button keep
     * theirs.
     */
    override fun setEnabled(enabled: Boolean) {
        inputCoupon?.isEnabled = enabled
    }
}

package br.com.mibevel.subscription.presentation.choose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.widget.MibevelButton

/**
 * Shows a radio list of options given by a presenter and returns the chosen subscription group to
 * the caller. The presenter calls setOptionsList, and each radio button's id is its list index. An
 * Apply click sends that index to presenter.onSelectOption. The presenter then calls
 * onSelectComplete, which stores the group as a JSON extra, sets RESULT_OK and finishes.
 * Subclasses must assign the lateinit presenter before Apply can be clicked, or the click throws.
 */
open class SubscriptionChooseActivity : MibevelBaseActivity(), SubscriptionChooseContract.View {

    companion object {
        const val SUBSCRIPTION_EXTRA = "SubscriptionExtra"
    }

    protected open lateinit var presenter: SubscriptionChooseContract.Presenter
    /**
     * These lazy lookups must first be used after setContentView, or findViewById returns null and
     * the !! throws.
     */
    private val options by lazy { findViewById<RadioGroup>(R.id.choose_subscription_options)!! }

    protected val titleView by lazy { findViewById<TextView>(R.id.choose_subscription_title)!! }
    protected val applyButton by lazy { findViewById<MibevelButton>(R.id.choose_subscription_apply)!! }
    protected val container by lazy { findViewById<ViewGroup>(R.id.choose_subscription_container)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_choose)
        setDisplayHomeAsUpEnabled(true)
        applyButton.setOnClickListener { onApplyClick() }
        // An id of -1 means nothing is checked, so Apply is enabled only while an option is
        // selected.
        options.setOnCheckedChangeListener { _, i -> setApplyButtonEnabled(i != -1) }
        // Apply starts disabled until an option gets checked, either by the user or by
        // setOptionsList.
        setApplyButtonEnabled(false)
    }

    override fun setOptionsList(options: List<String>, selected: Int) {
        this.options.removeAllViews()

        val inflater = LayoutInflater.from(this.context)

        options.forEachIndexed { i, t ->

            val option = inflater
                    .inflate(R.layout.radio_subscription_option, this.options, false) as RadioButton

            // The id equals the list index, so the checked id maps straight back to a position:
            // the third option gets id 2.
            option.id = i
            option.text = t

            this.options.addView(option)
        }

        // An out-of-range value, such as -1 when nothing matches, leaves nothing checked and Apply
        // disabled. Calling check fires the listener, which enables Apply.
        if (selected in 0 until options.size)
            this.options.check(selected)
    }

    override fun onSelectComplete(subscription: DTOSubscriptionGroup) {
        val intent = Intent()
        intent.putJsonExtra(SUBSCRIPTION_EXTRA, subscription)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Listeners
     */

    private fun onApplyClick() {
        // Guards against a click with no checked option, which has no position to pass on.
        if (options.checkedRadioButtonId == -1) return
        presenter.onSelectOption(options.checkedRadioButtonId)
    }

    private fun setApplyButtonEnabled(enabled: Boolean) {
        applyButton.isEnabled = enabled
        if (enabled)
            applyButton.setColor(1)
        else
            applyButton.setColor(4, ContextCompat.getColor(context, R.color.disabled_item))
    }

}

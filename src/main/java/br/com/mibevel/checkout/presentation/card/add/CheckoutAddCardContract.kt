/*
 * Defines the presenter and view pair for the add-card screen. The presenter is started with a
 * payment option and a card position. It then reacts to card-number edits, brand selection and
 * saving. It drives the view through calls that configure fields, fill them, show validation
 * errors, report success and close the screen. Through its inherited interfaces, the view also
 * handles loading dialogs, errors and toasts.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.content.Context
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutAddCardContract {

    interface Presenter {
        fun init(payment: PaymentOptionViewModel, cardPosition: Int)
        fun onCardNumberChange(number: String)
        fun onSaveChanges(card: CreditCard)
        fun selectBrandOption(option: PaymentCardBrandViewModel)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun setBrandOptions(options: List<PaymentCardBrandViewModel>)
        fun setCardReaderVisibility(visible: Boolean)
        fun setSelectedCardBrand(position: Int)
        fun showErrorBrandNotSelected()
        fun showErrorInvalidCardNumberForSelectedBrand()
        fun showErrorInvalidCardCodeForSelectedBrand()
        fun configureCardNumberMask(mask: String)
        fun configureCardName(enabled: Boolean)
        fun fillCardName(name: String)
        fun configureCardDocument(enabled: Boolean)
        fun fillCardDocument(document: String)
        /**
         * Sets up the whole security-code field in one call: whether it is enabled, its input
         * mask, its title and whether the icon is shown.
         */
        fun configureCardCode(enabled: Boolean, mask: String, title: String, icon: Boolean)
        fun fillCardCode(code: String)
        fun configureCardValidate(enabled: Boolean)
        fun fillCardValidate(validate: String)
        fun fillCardNumber(number: String)
        fun onSaveCardSuccess(position: Int)
        /**
         * These two close calls let the view tell apart a payment type that is not configured from
         * a method with no options.
         */
        fun closeDueToNotConfiguredPaymentType()
        fun closeDueToEmptyMethodOptions()
        fun getViewContext(): Context
    }
}

/*
 * Gives checkout fragments shared access to their host CheckoutActivity: step navigation, its
 * checkout interface, controller and card controller, plus the store theme. Both navigation calls
 * run inside doWhenHaveContext. The accessors throw instead of returning null, so they should be
 * read only while the fragment is attached to a CheckoutActivity.
 */
package br.com.mibevel.checkout.presentation.base

import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseFragment

open class CheckoutBaseFragment: MibevelBaseFragment(), CheckoutBaseContract.View {

    override fun goToNextStep() {
        // The safe cast makes this silently do nothing when the host is not a CheckoutActivity,
        // unlike the accessors below, which throw.
        doWhenHaveContext {
                ((activity as? CheckoutActivity)?.nextStep())
        }
    }

    override fun updateCheckoutStep() {
        doWhenHaveContext {
            checkoutController.updateSteps()
        }
    }

    /**
     * The activity is resolved again on each read. A missing host or a null property becomes a
     * RuntimeException, so callers need no null checks.
     */
    protected val checkoutInterface: CheckoutInterface
        get() = (activity as? CheckoutActivity)?.checkoutInterface ?: throw RuntimeException("Can not get CheckoutInterface")

    protected val checkoutController: MibevelCheckoutController
        get() = (activity as? CheckoutActivity)?.controller ?: throw RuntimeException("Can not get MibevelCheckoutController")

    val cardController: CardController
        get() = (activity as? CheckoutActivity)?.cardController ?: throw RuntimeException("Can not get CardController")

    // Falls back to the mocked theme when the store has no theme loaded
    protected open fun getMibevelTheme(): MibevelTheme {
        return StoreTheme.getInstance().getMibevelTheme() ?: StoreTheme.getMockedTheme()
    }
}

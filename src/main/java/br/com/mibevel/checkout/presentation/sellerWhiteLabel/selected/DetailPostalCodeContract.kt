/*
 * Declares the interfaces linking DetailPostalCodeActivity and its presenter. The View extends
 * loading-dialog and error-handler interfaces and adds navigation and prompt callbacks, while the
 * Presenter receives the user's choices from the screen.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface DetailPostalCodeContract {

    interface View: LoadingDialogInterface, ErrorHandlerInterface{
        fun goToHome()
        fun goToChooseSlw()
        fun showError(error: String)
        fun askForChangePostalCode()
    }

    interface Presenter {
        fun checkAnotherPostalCode()
        /**
         * hasAnotherPostalCode defaults to false, but every call in DetailPostalCodeActivity
         * passes it explicitly.
         */
        fun startNavigate(selectedPostalCode: String, store: StoreSwlModel?, hasAnotherPostalCode: Boolean = false, navigateDefaultPostalCode: Boolean)
    }

}

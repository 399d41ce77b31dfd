package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class DetailPostalCodePresenter(private val view: DetailPostalCodeContract.View) : DetailPostalCodeContract.Presenter {

    override fun checkAnotherPostalCode() {
        view.goToChooseSlw()
    }

    /**
     * A client who already chose a store confirms the change first (the dialog calls back with
     * hasAnotherPostalCode false). navigateDefaultPostalCode keeps the store without a postal code,
     * so the backend serves it with its own; with no store at all home opens as it is.
     */
    override fun startNavigate(selectedPostalCode: String, store: StoreSwlModel?, hasAnotherPostalCode: Boolean, navigateDefaultPostalCode: Boolean) {
        if (hasAnotherPostalCode && !navigateDefaultPostalCode) {
            view.askForChangePostalCode()
            return
        }
        if (navigateDefaultPostalCode && store == null) {
            view.goToHome()
            return
        }
        view.showLoadingDialog()
        val postalCode = if (navigateDefaultPostalCode) "" else selectedPostalCode
        SellerWhiteLabelManager.getInstance().setHeaderSalesChannel(postalCode, store,
                object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                    override fun onSuccess(result: ResponseMessageSwlModel) {
                        view.dismissLoadingDialog()
                        if (result.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                            view.goToHome()
                        } else {
                            view.showError(result.message ?: "")
                        }
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showError(error)
                    }
                })
    }
}

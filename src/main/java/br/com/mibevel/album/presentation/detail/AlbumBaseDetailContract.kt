/*
 * Declares the view and presenter pair for the album detail screen. The presenter starts from a
 * bundle or an id, loads further photos and saves state. The view receives photo batches with a
 * total, update notices, product dialogs and init errors.
 */
package br.com.mibevel.album.presentation.detail

import android.os.Bundle
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface AlbumBaseDetailContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun addPhotoList(photos: List<AlbumPhoto>, total: Int)
        fun notifyPhotoUpdate()
        fun showProductDialog(product: Product)
        fun onInitError()
    }

    interface Presenter {
        fun init(bundle: Bundle)
        fun init(id: Int)
        fun searchProductById(productId: String)
        fun saveState(bundle: Bundle)
        fun loadMore()
    }
}

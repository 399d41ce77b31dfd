/*
 * Keeps the paging state of one album's photo list and feeds the view from it. init(id) starts
 * fresh and init(bundle) restores what saveState wrote. loadMore posts for the next page and
 * appends what comes back. The loading flag and the page counters are shared between loadMore and
 * its callbacks. Product lookups use none of this state.
 */
package br.com.mibevel.album.presentation.detail

import android.os.Bundle
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.model.GenericParameters
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Loads an album's pages from the backend one result page at a time, the next when the view asks
 * for more, and the product a page links to.
 */
class AlbumDetailPresenter(private val view: AlbumBaseDetailContract.View) : AlbumBaseDetailContract.Presenter {
    companion object {
        private const val STATE_ID = "AlbumDetailId"
        private const val STATE_PHOTOS = "AlbumDetailPhotos"
        private const val STATE_PAGE = "AlbumDetailPage"
        private const val STATE_TOTAL_PAGES = "AlbumDetailTotalPages"
        private const val STATE_TOTAL = "AlbumDetailTotal"
    }

    private val gson = Gson()
    private var id = 0
    private var page = 0
    /**
     * Starting at page 0 of 1 lets the first loadMore pass its guard; the server's answer then
     * replaces both counters.
     */
    private var totalPages = 1
    private var total = 0
    private var loading = false
    private val photos = ArrayList<AlbumItem>()

    override fun init(id: Int) {
        this.id = id
        loadMore()
    }

    override fun init(bundle: Bundle) {
        id = bundle.getInt(STATE_ID)
        page = bundle.getInt(STATE_PAGE)
        totalPages = bundle.getInt(STATE_TOTAL_PAGES)
        total = bundle.getInt(STATE_TOTAL)
        photos.addAll(gson.fromJson<List<AlbumItem>>(bundle.getString(STATE_PHOTOS), object : TypeToken<List<AlbumItem>>() {}.type))
        // Restored photos go to the view at once; with none restored, the first page loads
        // instead.
        if (photos.isEmpty()) loadMore() else view.addPhotoList(photos, total)
    }

    override fun saveState(bundle: Bundle) {
        bundle.putInt(STATE_ID, id)
        bundle.putInt(STATE_PAGE, page)
        bundle.putInt(STATE_TOTAL_PAGES, totalPages)
        bundle.putInt(STATE_TOTAL, total)
        bundle.putString(STATE_PHOTOS, gson.toJson(photos))
    }

    override fun loadMore() {
        // While a request is out, further calls are dropped, so the same page is never asked
        // twice. Past the last page nothing is sent: at page 3 of 3 this returns at once.
        if (loading || page >= totalPages) return
        loading = true
        val parameters = GenericParameters()
        parameters.setId(id.toString())
        // Asks for the page after the last one received, e.g. page 3 after page 2.
        parameters.page = page + 1
        Service.post("${MibevelServiceConfig.url}/album/photos", gson.toJson(parameters), object : ServiceCallback {
            override fun returnSuccess(result: String) {
                loading = false
                val albumResult = gson.fromJson(result, AlbumResult::class.java)
                // The counters come from the server's answer, not from page + 1.
                page = albumResult.currentPage
                totalPages = albumResult.totalPages
                total = albumResult.totalItems
                // An empty first page fails the screen; an empty page after earlier ones is
                // ignored.
                if (albumResult.result.isEmpty()) {
                    if (photos.isEmpty()) view.onInitError()
                    return
                }
                photos.addAll(albumResult.result)
                view.addPhotoList(albumResult.result, total)
            }

            override fun returnError(error: MibevelError) {
                loading = false
                // The flag is cleared, so a later loadMore asks for the same page again. An error
                // before any photo fails the screen; a later one only shows a message.
                if (photos.isEmpty()) view.onInitError() else view.showError(error)
            }
        })
    }

    override fun searchProductById(productId: String) {
        Service.get("${MibevelServiceConfig.url}/product/id/$productId", object : ServiceCallback {
            override fun returnSuccess(result: String) {
                // The dialog is dismissed on both outcomes, although this method never shows it.
                view.dismissLoadingDialog()
                view.showProductDialog(gson.fromJson(result, Product::class.java))
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}

/*
 * The section starts hidden and posts the request, as JSON, to the related-products path under
 * MibevelServiceConfig.url. The reply is parsed into a product list and added to the adapter, and
 * the section is shown only if that list isn't empty. On error it stays hidden.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.RelatedProductRequest
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The products the backend relates to the product, under the section's title; hidden when there
 * are none.
 */
class MibevelRelatedProductList(context: Context, fastGrid: FastGridProductImplement, request: RelatedProductRequest)
    : MibevelProductSection(context, request.title ?: "", false) {
    init {
        val adapter = ProductListAdapter(fastGrid)
        list.adapter = adapter
        list.visibility = View.VISIBLE
        // The whole section, title included, is hidden until products arrive, not just the list.
        visibility = View.GONE
        Service.post("${MibevelServiceConfig.url}/product/related", Gson().toJson(request), object : ServiceCallback {
            override fun returnSuccess(result: String) {
                // The TypeToken keeps the List<Product> element type, which generic erasure would
                // otherwise hide from Gson.
                val products: List<Product> = Gson().fromJson(result, object : TypeToken<List<Product>>() {}.type)
                adapter.addAll(products)
                visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
            }

            override fun returnError(error: MibevelError) {}
        })
    }
}

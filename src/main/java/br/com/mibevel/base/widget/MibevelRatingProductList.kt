/*
 * At construction, SearchService is asked for page 0 of the product's ratings. The result goes
 * into a ProductRatingAdapter in preview mode, with this section as the adapter's listener. Of the
 * listener methods, only seeAllProductRatings does anything: it opens ProductRatingsActivity with
 * the product id and the ratings as JSON. The two size callbacks have empty bodies.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.content.Intent
import android.view.View
import br.com.mibevel.base.ProductRatingsActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.ProductRatingAdapter
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRating
import br.com.mibevel.provider.model.ProductRatings
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import com.google.gson.Gson

/**
 * The first ratings of the product, with a link to all of them (ProductRatingsActivity).
 */
class MibevelRatingProductList(context: Context, private val product: Product, hideSeparator: Boolean)
    : MibevelProductSection(context, context.getString(R.string.product_ratings_title), hideSeparator), ProductRatingAdapter.ProductRatingAdapterListener {

    init {
        list.visibility = View.VISIBLE
        val request = ProductRatings().apply {
            id = product.realId
            page = 0
        }
        SearchService.getInstance(context).getProductRating(request, object : SearchCallback.RatingReturn {
            override fun returnSuccess(result: List<ProductRating>) {
                // An empty result sets the "no ratings" text but still sets the adapter, which
                // then shows an empty list.
                if (result.isEmpty()) text.setText(R.string.label_product_no_ratings)
                list.adapter = ProductRatingAdapter(context, this@MibevelRatingProductList, result, ProductRatingAdapter.ProductRatingPreview)
            }

            override fun returnError(error: MibevelError) {
                // On error, no adapter is set and the text shows the error's message.
                text.text = error.message
            }
        })
    }

    override fun updateRecyclerViewSize(height: Int) {}

    override fun updateRecyclerViewSizeFooter(height: Int) {}

    override fun seeAllProductRatings(ratingList: List<ProductRating>) {
        context.startActivity(Intent(context, ProductRatingsActivity::class.java)
                .putExtra(ProductRatingsActivity.PRODUCT_ID, product.realId)
                .putExtra(ProductRatingsActivity.RATINGS, Gson().toJson(ratingList)))
    }
}

package br.com.mibevel.searchpresenter

import br.com.mibevel.provider.model.Facet
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ProductRating
import br.com.mibevel.provider.model.TopSearchesResult

/**
 * Groups the callback contracts of the SearchService calls; every call ends in either returnError
 * or returnSuccess.
 */
class SearchCallback {

    interface FacetFilterReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Facet>)
    }

    interface RatingReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<ProductRating>)
    }

    interface NotifyMeReturn {
        fun returnError(error: MibevelError)
        /**
         * The request was accepted; the reply carries nothing.
         */
        fun returnSuccess()
    }

    abstract class TopSearchesReturn {
        abstract fun returnError(error: MibevelError)
        abstract fun returnSuccess(result: TopSearchesResult)
    }

}

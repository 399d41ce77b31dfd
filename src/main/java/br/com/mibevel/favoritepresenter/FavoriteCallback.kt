package br.com.mibevel.favoritepresenter

import br.com.mibevel.provider.model.Favorite
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult

/**
 * Groups the callback contracts of the FavoriteService calls; every call ends in either
 * returnError or returnSuccess.
 */
class FavoriteCallback {

    interface FavoritesReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Favorite>)
    }

    interface FavoriteReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ReturnMessage)
    }

    interface SearchReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: SearchResult)
    }

}

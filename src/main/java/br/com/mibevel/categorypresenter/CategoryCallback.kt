package br.com.mibevel.categorypresenter

import br.com.mibevel.provider.model.CategoryTree
import br.com.mibevel.provider.model.MibevelError

/**
 * Groups the callback contracts of the CategoryService calls; every call ends in either
 * returnError or returnSuccess.
 */
class CategoryCallback {

    interface CategoryTreeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: CategoryTree)
    }

}

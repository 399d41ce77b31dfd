/*
 * Pairs the push list screen's presenter, which only has init, with the view callbacks it drives.
 */
package br.com.mibevel.push.presentation.list

import br.com.mibevel.push.model.PushItem

interface PushListContract {

    interface Presenter {

        fun init()
    }

    interface View {

        fun setPushList(pushList: List<PushItem>)

        fun showEmptyListPlaceholder()
    }
}

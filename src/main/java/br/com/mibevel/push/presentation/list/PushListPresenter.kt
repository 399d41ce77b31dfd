/*
 * On init, reads the repository's push list and tells the view to show either its items or the
 * empty placeholder, never both.
 */
package br.com.mibevel.push.presentation.list

import br.com.mibevel.push.manager.PushRepository

class PushListPresenter(private val view: PushListContract.View) : PushListContract.Presenter {

    override fun init() {
        PushRepository.pushList.apply {
            if (isEmpty()) {
                view.showEmptyListPlaceholder()
            } else {
                view.setPushList(this)
            }
        }
    }
}

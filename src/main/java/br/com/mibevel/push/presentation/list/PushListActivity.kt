/*
 * Shows the stored push notifications in a list, or a placeholder when there are none. onCreate
 * binds the views and then calls presenter.init(), which answers at once through setPushList or
 * showEmptyListPlaceholder. Tapping an item runs its redirect, and sharing sends the item's title
 * and message as plain text.
 */
package br.com.mibevel.push.presentation.list

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.push.R
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class PushListActivity : MibevelBaseActivity(), PushListContract.View, PushListAdapter.Listener {

    private lateinit var push_list_list: RecyclerView
    private lateinit var push_list_placeholder: MibevelPlaceHolder
    protected var presenter: PushListContract.Presenter = PushListPresenter(this)
    private val adapter by lazy {
        PushListAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_list)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.push_list_screen_title)
        push_list_list = findViewById(R.id.push_list_list)
        push_list_placeholder = findViewById(R.id.push_list_placeholder)
        // Both views must be found before this call, since the presenter may show or hide them
        // right away; if items arrive, the lazy adapter is created here and only attached to the
        // list below.
        presenter.init()

        push_list_list.layoutManager = LinearLayoutManager(push_list_list.context)
        push_list_list.adapter = adapter
    }

    override fun setPushList(pushList: List<PushItem>) {
        adapter.setItems(pushList)
    }

    override fun showEmptyListPlaceholder() {
        push_list_list.gone()
        push_list_placeholder.visible()
    }

    override fun onClickItem(item: PushItem) {
        // Items with no push or no redirect do nothing when tapped.
        item.push?.redirect?.run {
            RedirectEvaluator.evaluate(this@PushListActivity, this)
        }
    }

    override fun onShareItem(item: PushItem) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
        intent.putExtra(Intent.EXTRA_TEXT, item.message)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.label_share_with)))
    }
}

/*
 * Builds a price-tier widget for one SKU: init creates a presenter and asks it for prices, and
 * showPriceInfo receives the result. The result is filtered to current multi-unit offers, then the
 * layout is inflated. The widget shows a list of those offers, with an optional top separator, or
 * hides itself when none are left.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TakeMoreForLessWidget(context: Context, id: String, private val showHideSeparator: Boolean) : LinearLayout(context), TakeMoreForLessContract.View {

    init {
        // The presenter is a local variable, so the widget keeps no reference to it after init.
        val presenter: TakeMoreForLessContract.Presenter = TakeMorForLessImpl(this)
        presenter.getPriceInfo(id)
    }

    override fun showPriceInfo(result: PricesFixedReturn) {
        // The literal 'Z' marks UTC, so the parser's time zone is set to UTC.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        val time = Calendar.getInstance().time

        // Keeps entries with minQuantity of 2 or more whose end time is still ahead. A tier with
        // minQuantity 1 is dropped, and a malformed end string makes parse throw.
        val resultFinal = result.filter {
            (it.minQuantity > 1 && time.before(sdf.parse(it.dateRange.to)))
        }

        // The layout is inflated only when results arrive. Inflating with this as root returns
        // this widget, so v is the widget itself.
        val v = LayoutInflater.from(context).inflate(R.layout.widget_take_more_for_less, this)

        val pricesList = v.findViewById<RecyclerView>(R.id.prices_adapter)
        val topSeparator = v.findViewById<View>(R.id.top_separator)

        if (resultFinal.isNotEmpty()) {
            pricesList.setHasFixedSize(true)
            pricesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            pricesList.adapter = ListPricesFixesAdapter(resultFinal)
            if (showHideSeparator) {
                topSeparator.visible()
            }
        } else {
            // Hides the whole widget, because v is this widget and not a child view.
            v.gone()
        }
    }
}

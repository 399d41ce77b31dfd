/*
 * Turns a Freight's shipping estimate, delivery windows and prices into display values and
 * localized strings for checkout screens. Minute counts become a DisplayTime whose unit is picked
 * by size, and the window helpers measure minutes from now to the earliest or latest parseable
 * window start, relabeling day-sized results as calendar DAYS. Price helpers reduce a freight, its
 * windows or a selected window to a Float pair, which the format functions map to the free label,
 * a bare formatted price, or a string resource holding one or two formatted prices. The
 * Freight-taking formatFreightDelivery picks its text path from freight.type, the presence of
 * windows and a selected window.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.utils.ui.R
import java.util.Date
import kotlin.math.max
import kotlin.math.min

@Suppress("TooManyFunctions", "MagicNumber")
object FreightFormatter {

    /**
     * Estimates are held in minutes, so this value of 60 is both the threshold for switching to
     * HOURS and the divisor when showing hours.
     */
    private const val HOURS_IN_MINUTES = 60L

    /**
     * 1440 minutes; the threshold for BUSINESS_DAYS and the divisor for both day units.
     */
    private const val DAYS_IN_MINUTES = HOURS_IN_MINUTES * 24L

    /**
     * getDeliveryTimeUnit never returns DAYS; only the window-based functions set it explicitly,
     * replacing BUSINESS_DAYS.
     */
    enum class TimeUnit {
        MINUTES, HOURS, BUSINESS_DAYS, DAYS
    }

    /**
     * time always stays in minutes and unit only controls how it is shown, e.g. DisplayTime(90)
     * gets HOURS and is later displayed as 1 because of integer division.
     */
    data class DisplayTime(val time: Int, val unit: TimeUnit) {
        constructor(time: Int) : this(time, getDeliveryTimeUnit(time))
    }

    /**
     * Thresholds are inclusive: 1440 gives BUSINESS_DAYS, 1439 gives HOURS, 59 gives MINUTES; zero
     * and negative estimates (window starts already past) fall to MINUTES.
     */
    private fun getDeliveryTimeUnit(estimate: Int) = when {
        estimate >= DAYS_IN_MINUTES -> TimeUnit.BUSINESS_DAYS
        estimate >= HOURS_IN_MINUTES -> TimeUnit.HOURS
        else -> TimeUnit.MINUTES
    }

    /**
     * Division truncates toward zero, e.g. 2999 minutes as BUSINESS_DAYS gives 2, and 119 as HOURS
     * gives 1; MINUTES returns the estimate unchanged.
     */
    private fun getDisplayDeliveryTime(estimate: Int, unit: TimeUnit = getDeliveryTimeUnit(estimate)) =
            when (unit) {
                TimeUnit.DAYS, TimeUnit.BUSINESS_DAYS -> estimate / DAYS_IN_MINUTES
                TimeUnit.HOURS -> estimate / HOURS_IN_MINUTES
                else -> estimate
            }.toInt()

    /**
     * DAYS and any other unit not listed fall through to the plain day plural.
     */
    private fun getDisplayDeliveryTimeUnitPlural(unit: TimeUnit) = when (unit) {
        TimeUnit.MINUTES -> R.plurals.n_minutes
        TimeUnit.HOURS -> R.plurals.n_hours
        TimeUnit.BUSINESS_DAYS -> R.plurals.n_working_days
        else -> R.plurals.n_days
    }

    /**
     * Uses the latest window start. Without windows it returns the freight's own estimate with its
     * auto-chosen unit, which can stay BUSINESS_DAYS; windows whose startDate DateFormatter.parse
     * cannot read are skipped, and if none parse the result is DisplayTime(0).
     */
    @JvmStatic
    fun getFreightDeliveryEstimate(freight: Freight): DisplayTime {
        if (freight.availableDeliveryWindows.isNullOrEmpty()) {
            return DisplayTime(freight.finalShippingEstimateInMinutes)
        }
        var maxDate: Date? = null
        for (deliveryWindow in freight.availableDeliveryWindows!!) {
            val date = DateFormatter.parse(deliveryWindow.startDate)
            date?.let {
                if (maxDate == null || date > maxDate) {
                    maxDate = date
                }
            }
        }
        if (maxDate == null) {
            return DisplayTime(0)
        }
        // Minutes from now to the latest start, truncated; e.g. a start 3 days and 2 hours ahead
        // gives 4320 + 120 = 4440, which becomes DAYS and is later displayed as 3.
        val timeInMinutes = ((maxDate!!.time - Date().time) / MINUTE_IN_MILLIS).toInt()
        // Window based estimates are shown in calendar days, not business days
        return DisplayTime(timeInMinutes).run {
            when {
                unit == TimeUnit.BUSINESS_DAYS -> DisplayTime(timeInMinutes, TimeUnit.DAYS)
                else -> this
            }
        }
    }

    @JvmStatic
    fun getFreightDeliveryStart(freight: Freight): DisplayTime {
        if (freight.availableDeliveryWindows.isNullOrEmpty()) {
            return DisplayTime(freight.finalShippingEstimateInMinutes)
        }
        var minDate: Date? = null
        for (deliveryWindow in freight.availableDeliveryWindows!!) {
            val date = DateFormatter.parse(deliveryWindow.startDate)
            date?.let {
                if (minDate == null || date < minDate) {
                    minDate = date
                }
            }
        }
        if (minDate == null) {
            return DisplayTime(0)
        }
        // A start already in the past gives a negative count, which DisplayTime labels MINUTES and
        // keeps unchanged.
        val timeInMinutes = ((minDate!!.time - Date().time) / MINUTE_IN_MILLIS).toInt()
        return DisplayTime(timeInMinutes).run {
            when {
                unit == TimeUnit.BUSINESS_DAYS -> DisplayTime(timeInMinutes, TimeUnit.DAYS)
                else -> this
            }
        }
    }

    @JvmStatic
    fun getFreightDeliveryTimes(freight: Freight): Pair<DisplayTime, DisplayTime> {
        if (freight.availableDeliveryWindows.isNullOrEmpty()) {
            DisplayTime(freight.finalShippingEstimateInMinutes).let {
                return Pair(it, it)
            }
        }
        var maxDate: Date? = null
        var minDate: Date? = null
        for (deliveryWindow in freight.availableDeliveryWindows!!) {
            val date = DateFormatter.parse(deliveryWindow.startDate)
            date?.let {

                // Both bounds are updated from the same parsed date, so a single readable window
                // yields equal halves.
                minDate = if (minDate == null || date < minDate) {
                    date
                } else {
                    minDate
                }

                if (maxDate == null || date > maxDate) {
                    maxDate = date
                }
            }
        }
        // The two bounds are set together, so either being null means no window start parsed and
        // both halves become DisplayTime(0).
        if (minDate == null || maxDate == null) {
            DisplayTime(0).let {
                return Pair(it, it)
            }
        }
        val minTimeInMinutes = ((minDate!!.time - Date().time) / MINUTE_IN_MILLIS).toInt()
        val maxTimeInMinutes = ((maxDate!!.time - Date().time) / MINUTE_IN_MILLIS).toInt()

        return Pair(
                DisplayTime(minTimeInMinutes).let {
                    // Same relabeling as the single-bound functions, checked through
                    // getDeliveryTimeUnit on the raw minutes, which gives the same unit the
                    // constructor chose.
                    if (getDeliveryTimeUnit(minTimeInMinutes) == TimeUnit.BUSINESS_DAYS) {
                        DisplayTime(minTimeInMinutes, TimeUnit.DAYS)
                    } else {
                        it
                    }
                },
                DisplayTime(maxTimeInMinutes).let {
                    if (getDeliveryTimeUnit(maxTimeInMinutes) == TimeUnit.BUSINESS_DAYS) {
                        DisplayTime(maxTimeInMinutes, TimeUnit.DAYS)
                    } else {
                        it
                    }
                }
        )
    }

    /**
     * Precedence: a selected window gives (its price, its price); otherwise the min and max over
     * the freight's windows; otherwise (freight.price, freight.price).
     */
    @JvmStatic
    fun getFreightPriceRange(freight: Freight, selectedDeliveryWindows: DeliveryWindow? = null): Pair<Float, Float> {

        if (selectedDeliveryWindows != null) {
            return Pair(selectedDeliveryWindows.price, selectedDeliveryWindows.price)
        }

        val hasDeliveryWindows = freight.availableDeliveryWindows?.isNotEmpty() == true

        if (hasDeliveryWindows) {
            // Min starts at 1e08 so the first lower window price replaces it; max starts at 0 so
            // negative prices never raise it.
            var minPrice = 1e08f
            var maxPrice = 0f

            freight.availableDeliveryWindows?.forEach {
                maxPrice = max(maxPrice, it.price)
                minPrice = min(minPrice, it.price)
            }

            /**
             * If the maximum delivery window price is zero for all windows
             * the range is set to (0, 0).
             */
            minPrice = if (maxPrice == 0.0f) 0f else minPrice

            // Example: window prices 0, 10 and 25 give (0, 25); prices 15 and 15 give (15, 15).
            return Pair(minPrice, maxPrice)
        }

        return Pair(freight.price, freight.price)
    }


    /**
     * The first value is always freight.price. The second is the selected window's price, 0 when
     * there is no selection and no windows, or else the lowest window price, e.g. freight.price 12
     * with windows at 8 and 20 gives (12, 8).
     */
    @JvmStatic
    fun getAvailablePrice(freight: Freight, selectedDeliveryWindows: DeliveryWindow? = null): Pair<Float, Float> {
        var maxPrice = 0f

        val availableDeliveryWindows = freight.availableDeliveryWindows

        if (selectedDeliveryWindows != null || availableDeliveryWindows.isNullOrEmpty()) {
            return Pair(freight.price, selectedDeliveryWindows?.price ?: maxPrice)
        }

        var minPrice = 1e08f
        availableDeliveryWindows.forEach {
            maxPrice = max(maxPrice, it.price)
            minPrice = min(minPrice, it.price)
        }

        return Pair(freight.price, minPrice)
    }

    /**
     * Checked in order: both zero gives the free label, second zero gives the bare first price,
     * first zero puts the second price in the delivery start resource, and anything else puts the
     * first price there, e.g. (0, 30) formats 30.
     */
    @JvmStatic
    fun formatFreightByPrice(context: Context, price: Pair<Float, Float>): String {
        val minPrice = price.first
        val maxPrice = price.second
        return if (maxPrice == 0f && minPrice == 0f) {
            context.resources.getString(R.string.label_free)
        } else if (maxPrice == 0f) {
            PriceFormatter.format(minPrice)
        } else if (minPrice == 0f) {
            context.resources.getString(R.string.checkout_freight_delivery_start, PriceFormatter.format(maxPrice))
        } else {
            context.resources.getString(R.string.checkout_freight_delivery_start, PriceFormatter.format(minPrice))
        }
    }

    /**
     * Order matters: a zero second value wins first, so (5, 0) is shown as free; then a zero first
     * uses the up-to resource, equal values show one price, and (10, 25) uses the between
     * resource.
     */
    @JvmStatic
    fun formatFreightPriceForList(context: Context, price: Pair<Float, Float>) = when {
        price.second == 0f -> context.getString(R.string.label_free)
        price.first == 0f ->
            context.resources.getString(R.string.checkout_adapter_freight_price_up_to, PriceFormatter.format(price.second))
        price.first == price.second -> PriceFormatter.format(price.first)
        else -> context.resources.getString(R.string.checkout_adapter_freight_price_between,
                PriceFormatter.format(price.first),
                PriceFormatter.format(price.second))
    }

    /**
     * Window prices 0, 10 and 25 become (0, 25) and so the up-to text for 25.
     */
    fun formatFreightPriceForList(context: Context, freight: Freight, selectedDeliveryWindows: DeliveryWindow? = null) =
            formatFreightPriceForList(context, getFreightPriceRange(freight, selectedDeliveryWindows))

    /**
     * Types 3 and 5 render the between resource with freight.price and priceOfBiggerPricedFreight
     * whatever the sign of price; every other type goes through the list format of
     * getFreightPriceRange.
     */
    fun formatFreightPriceSimulation(context: Context, freight: Freight): String {
        val priceRange = getFreightPriceRange(freight)

        return when {
            freight.type == 3 || freight.type == 5 -> if (freight.price > 0) {
                context.resources.getString(R.string.checkout_adapter_freight_price_between,
                        PriceFormatter.format(freight.price), PriceFormatter.format(freight.priceOfBiggerPricedFreight))
            } else {
                context.resources.getString(R.string.checkout_adapter_freight_price_between,
                        PriceFormatter.format(freight.price), PriceFormatter.format(freight.priceOfBiggerPricedFreight))
            }

            else -> {
                val priceText = formatFreightPriceForList(context, getFreightPriceRange(freight))

                // A (0, 0) range gives the free label.
                if (priceRange.first == 0.0f && priceRange.second == 0.0f) {
                    context.getString(R.string.label_free)
                } else {
                    priceText
                }
            }
        }
    }

    /**
     * Types 4 and 5 put a positive price in the delivery start resource and show free otherwise;
     * other types show free only at exactly 0 and a bare formatted price for any other value.
     */
    fun formatFreightDeliverySimulation(context: Context, freight: Freight): String {

        return when {
            freight.type == 4 || freight.type == 5 -> {
                if (freight.price > 0) {
                    context.resources.getString(R.string.checkout_freight_delivery_start, PriceFormatter.format(freight.price))
                } else {
                    context.getString(R.string.label_free)
                }
            }
            freight.price == 0.0f -> {
                context.getString(R.string.label_free)
            }
            else -> {
                PriceFormatter.format(freight.price)
            }
        }
    }

    /**
     * Checked in order: types 4 and 5 ignore windows and use the estimate; a freight with windows
     * shows the selected window's date and times, which defaults to
     * freight.selectedDeliveryWindows; then a positive estimate; otherwise an empty string.
     */
    fun formatFreightDelivery(context: Context, freight: Freight, selectedDeliveryWindows: DeliveryWindow? = freight.selectedDeliveryWindows): String {
        if (freight.type == 4 || freight.type == 5) {
            return formatFreightDeliveryWithdrawBetterPrice(
                    context,
                    DisplayTime(freight.finalShippingEstimateInMinutes),
                    freight
            )
        }

        if (freight.hasDeliveryWindow()) {
            if (selectedDeliveryWindows != null) {
                return formatFreightDelivery(context, selectedDeliveryWindows)
            }

            val freightDeliveryStart = getFreightDeliveryStart(freight)
            val freightDeliveryEstimate = getFreightDeliveryEstimate(freight)

            val freightDelivery = formatFreightDelivery(context, getFreightDeliveryEstimate(freight), freight.type >= 2)
            val freightDeliveryBetweenStart = formatFreightDeliveryStart(context, freightDeliveryEstimate, freight.type >= 2)
            val freightDeliveryBetweenEnd = formatFreightDeliveryStart(context, freightDeliveryStart, freight.type >= 2)
            val freightDeliveryStartOnly = formatFreightDeliveryStart(context, getFreightDeliveryStart(freight), freight.type >= 2)

            // The returned text is based on the earliest window start, with the withdraw wording
            // for any type of 2 or above.
            return freightDeliveryStartOnly
        }

        // DisplayTime.time is the raw minute count, so this tests finalShippingEstimateInMinutes >
        // 0.
        if (DisplayTime(freight.finalShippingEstimateInMinutes).time > 0) {
            return formatFreightDelivery(
                    context, DisplayTime(freight.finalShippingEstimateInMinutes), freight.type >= 2
            )
        }
        return ""
    }

    /**
     * The count is passed to getQuantityString both as the plural selector and as its format
     * argument; e.g. DisplayTime(2880) is BUSINESS_DAYS, giving 2 with the working-days plural.
     */
    fun formatFreightDeliveryWithdrawBetterPrice(context: Context, estimated: DisplayTime, freight: Freight): String {
        return with(context) {
            val daysOrHours = getDisplayDeliveryTime(estimated.time, estimated.unit)
            val timeUnit = resources.getQuantityString(
                    getDisplayDeliveryTimeUnitPlural(estimated.unit),
                    daysOrHours,
                    daysOrHours)
            // Called from formatFreightDelivery only for types 4 and 5, so that path always gets
            // the delivery start resource.
            getString(
                    if (freight.type == 4 || freight.type == 5) {
                        R.string.checkout_freight_delivery_start
                    } else {
                        R.string.checkout_freight_withdraw_delivery_time
                    },
                    timeUnit
            )
        }
    }

    /**
     * isWithdraw and hasTextBefore select one of four resources; hasTextBefore picks the
     * not_capitalized variant of the withdraw or delivery-start string.
     */
    fun formatFreightDeliveryStart(context: Context, start: DisplayTime, isWithdraw: Boolean = false, hasTextBefore: Boolean = false): String {
        return with(context) {
            val daysOrHours = getDisplayDeliveryTime(start.time, start.unit)
            val timeUnit = resources.getQuantityString(
                    getDisplayDeliveryTimeUnitPlural(start.unit),
                    daysOrHours,
                    daysOrHours)
            val text = if (isWithdraw) {
                if (hasTextBefore) {
                    R.string.checkout_freight_withdraw_delivery_time_not_capitalized
                } else {
                    R.string.checkout_freight_withdraw_delivery_time
                }
            } else {
                if (hasTextBefore) {
                    R.string.checkout_freight_delivery_start_not_capitalized
                } else {
                    R.string.checkout_freight_delivery_start
                }
            }

            getString(text, timeUnit)
        }
    }

    /**
     * E.g. DisplayTime(4440, DAYS) shows 4440 / 1440 = 3 with the day plural inside the withdraw
     * or plain delivery-time resource.
     */
    fun formatFreightDelivery(context: Context, estimated: DisplayTime, isWithdraw: Boolean = false): String {
        return with(context) {
            val daysOrHours = getDisplayDeliveryTime(estimated.time, estimated.unit)
            val timeUnit = resources.getQuantityString(
                    getDisplayDeliveryTimeUnitPlural(estimated.unit),
                    daysOrHours,
                    daysOrHours)
            getString(
                    if (isWithdraw) {
                        R.string.checkout_freight_withdraw_delivery_time
                    } else {
                        R.string.checkout_freight_delivery_time
                    },
                    timeUnit
            )
        }
    }

    /**
     * Fills one resource with the window's start date, start time and end time, each read with
     * DateFormatter's default input format.
     */
    fun formatFreightDelivery(context: Context, window: DeliveryWindow): String {
        return with(context) {
            getString(
                    R.string.label_checkout_address_freight_withdraw_time,
                    DateFormatter.format(context, window.startDate, DateFormatter.Type.DATE_ONLY),
                    DateFormatter.format(context, window.startDate, DateFormatter.Type.TIME_ONLY),
                    DateFormatter.format(context, window.endDate, DateFormatter.Type.TIME_ONLY)
            )
        }
    }

    /**
     * Same resource and arguments, but with the pretty date type, and all three values are read
     * with the WITHOUT_FUSE input format.
     */
    fun formatFreightDeliveryPretty(context: Context, window: DeliveryWindow): String {
        return with(context) {
            getString(
                    R.string.label_checkout_address_freight_withdraw_time,
                    DateFormatter.format(
                            context, window.startDate, DateFormatter.Type.DATE_ONLY_PRETTY, DateFormatter.InputFormat.WITHOUT_FUSE),
                    DateFormatter.format(
                            context, window.startDate, DateFormatter.Type.TIME_ONLY, DateFormatter.InputFormat.WITHOUT_FUSE),
                    DateFormatter.format(
                            context, window.endDate, DateFormatter.Type.TIME_ONLY, DateFormatter.InputFormat.WITHOUT_FUSE)
            )
        }
    }
}

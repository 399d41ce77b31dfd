package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift

/**
 * The cart's coupon and what it brings.
 */
object CartCouponHelper {

    /**
     * The gift of the cart that its coupon unlocked; null when the coupon brings none.
     */
    @JvmStatic
    fun getGiftByCoupon(cart: Cart): Gift? {
        val giftId = cart.coupon?.giftId ?: return null
        return cart.gifts?.find { it.id == giftId }
    }
}

package br.com.mibevel.base.product

/**
 * Shows on the screen's quantity button how many of the product the cart holds.
 */
internal fun updateBuyButtonQuantityOnMain(activity: ProductActivity, quantity: Int) {
    activity.buyQuantityButton.setQuantity(quantity)
}

package br.com.mibevel.provider.model

/**
 * The cart items of one seller with their freight options. When the seller's items cannot all take
 * the same freights, the items with other options form the next group (subgroup), and so on.
 */
class FreightBySellerV2 : FreightByGroup() {
    var sellerId: String? = null
    var sellerName: String? = null

    /**
     * This group followed by its subgroups.
     */
    fun toList(): List<FreightByGroup> = generateSequence<FreightByGroup>(this) { it.subgroup }.toList()

    companion object {
        /**
         * Groups the cart items by seller (in cart order) and, within a seller, by the freights
         * they can take. A group's options are those freights of the cart's shipping, and its
         * selection is the freight its items have selected.
         */
        fun create(cart: Cart?): List<FreightBySellerV2> {
            val items = cart?.items ?: return listOf()
            val freights = cart.shipping?.allFreights ?: cart.shipping?.availableFreights ?: listOf()

            return items.groupBy { it.sellerId }.values.map { sellerItems ->
                val seller = FreightBySellerV2().apply {
                    sellerId = sellerItems[0].sellerId
                    sellerName = sellerItems[0].sellerName
                }
                var last: FreightByGroup? = null
                for (groupItems in sellerItems.groupBy { it.freightIds.orEmpty().toSet() }.values) {
                    val group = if (last == null) seller else FreightByGroup()
                    val ids = groupItems[0].freightIds.orEmpty()
                    group.items = groupItems
                    group.available = freights.filter { ids.contains(it.id) }
                    group.selected = group.available.find { it.id == groupItems[0].selectedFreightId }
                    last?.subgroup = group
                    last = group
                }
                seller
            }
        }
    }
}

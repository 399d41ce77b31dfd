package br.com.mibevel.base.interfaces

/**
 * The product screen, as its sections see it: they can bring the variations into view.
 */
interface ProductScreenScroll {
    fun scrollToVariations()
    fun scrollToVariationsWithDialog()
}

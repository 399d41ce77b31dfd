/*
 * Pairs each header item view type with a fixed integer index.
 */
package br.com.mibevel.brandspage.libs

enum class HeaderItemViewType(val index: Int) {
    DEFAULT(0),
    HEADER(1)
}

/*
 * Immutable item carried in the ProductItem lists of analytics events. Each public constructor
 * forwards to the private primary one and fills the fields it does not take with null. The primary
 * constructor then turns null texts into properties, while price and quantity stay as given.
 */
package br.com.mibevel.externalapis.models

/**
 * One item of an analytics event. Absent texts are kept as "", absent price and quantity as null.
 */
class ProductItem private constructor(
        id: String?,
        name: String?,
        brand: String?,
        category: String?,
        affiliation: String?,
        val price: Float?,
        val quantity: Int?
) {
    /**
     * Text properties are non-null, so an api can read them without checks.
     */
    val id: String = id ?: ""
    val name: String = name ?: ""
    val brand: String = brand ?: ""
    val category: String = category ?: ""
    val affiliation: String = affiliation ?: ""

    /**
     * A name-only item has an empty id, brand, category and affiliation, and a null price and
     * quantity.
     */
    constructor(name: String?) : this(null, name, null, null, null, null, null)

    constructor(id: String?, name: String?) : this(id, name, null, null, null, null, null)

    constructor(id: String?, name: String?, brand: String?, category: String?)
            : this(id, name, brand, category, null, null, null)

    /**
     * price and quantity are non-null parameters here, so this form and the next always set both.
     */
    constructor(id: String?, name: String?, brand: String?, price: Float, quantity: Int)
            : this(id, name, brand, null, null, price, quantity)

    constructor(id: String?, name: String?, brand: String?, category: String?, price: Float, quantity: Int)
            : this(id, name, brand, category, null, price, quantity)

    /**
     * This is the only form that sets affiliation, and it leaves quantity null: a call with price
     * 9.9f gives price 9.9 and a null quantity.
     */
    constructor(id: String?, name: String?, brand: String?, category: String?, affiliation: String?, price: Float)
            : this(id, name, brand, category, affiliation, price, null)
}

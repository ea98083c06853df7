/*
 * Mutable holder of one item's details; every field is a nullable string that starts as null.
 */
package com.valreza.ticketing.model

class ItemDetails_Info {
    var bar_code: String? = null
    var item_name: String? = null
    var packing_name: String? = null
    var quantity: String? = null
    var unit: String? = null
    var weight: String? = null
}

/*
 * Host callback from NewAddsOnAdapter carrying unit price, new box total, code and direction.
 */
package com.valreza.ticketing.interfaces

interface UpdateBox {
    fun updatebox(price: Int, count: Int, boxcode: String, isAdd: Boolean)
}

/*
 * Callback passing a clicked position with its string value and an int type.
 */
package com.valreza.ticketing.interfaces

interface UserDataClickListener {
    fun onItemClick(position: Int, value: String, dataType: Int)
}

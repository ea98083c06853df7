/*
 * Single callback that reports the position of a clicked item.
 */
package com.valreza.ticketing.interfaces

interface ItemClickListener {
    fun onItemClick(position: Int)
}

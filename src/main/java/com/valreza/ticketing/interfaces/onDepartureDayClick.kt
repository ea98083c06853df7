/*
 * Callback reporting a chosen DepartureDate together with its list position.
 */
package com.valreza.ticketing.interfaces

import com.valreza.ticketing.utils.DepartureDate

interface onDepartureDayClick {
    fun onDateClick(date: DepartureDate, position: Int)
}

/*
 * One callback passing booking number, phone, chosen date and a time value.
 */
package com.valreza.ticketing.interfaces

interface FetchBookingInfoClickListener {
    fun onFetchInformation(bookingNo: String, phoneNumber: String, selectedDate: String, currentTime: Long)
}

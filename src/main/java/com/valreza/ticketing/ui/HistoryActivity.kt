/*
 * Reuses Upcoming_Booking_Activity with the "history" booking type and its own title.
 */
package com.valreza.ticketing.ui

class HistoryActivity : Upcoming_Booking_Activity() {
    override val bookingType = "history"
    override val screenTitle = "Traveling History"
}

/*
 * Lists bookings of type "tickets" under the title "My Tickets", reusing the base booking-list
 * screen.
 */
package com.valreza.ticketing.ui

class PurchasedTicketsActivity : Upcoming_Booking_Activity() {
    override val bookingType = "tickets"
    override val screenTitle = "My Tickets"
}

package com.valreza.ticketing.interfaces

// Marker for the hosts of BookingsHistoryAdapter (the adapter calls no method on it)
interface UserBookingListener

package com.valreza.ticketing.responses

// Gson model; field names are the JSON keys. bookingDate "yyyy-MM-dd", bookingTime "HHmm"
class BookingItem {
    var bookingNumber: String? = null
    var bookingDate: String? = null
    var bookingTime: String? = null
    var bookingPhone: String? = null
    var bookingDeparture: String? = null
    var bookingArrival: String? = null
    var bookingSeats: String? = null
    var bookingFare: String? = null
    var bookingAmount: String? = null
    var refundStatus: String? = null
}

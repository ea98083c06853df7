package com.valreza.ticketing.model

// Gson model; field names are the JSON keys. booking_date "yyyy-MM-dd", bookm_time "HHmm"
class Travel_list {
    var bookm_bookno: String = ""
    var booking_date: String = ""
    var bookm_time: String? = null
    var bookm_qty: String? = null
    var departure: String? = null
    var arrival: String? = null
    var bookm_seats: String? = null
    var bookm_amount: String? = null
    var bookm_phone: String? = null
    var bookm_name: String? = null
    var refundStatus: String? = null
}

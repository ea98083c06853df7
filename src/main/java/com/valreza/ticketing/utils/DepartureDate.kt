package com.valreza.ticketing.utils

// weekDay e.g. "Mon", weekDate e.g. "12", date the server date ("yyyy-MM-dd")
class DepartureDate(
    var weekDay: String,
    var weekDate: String,
    var date: String,
    var selected: Boolean = false
)

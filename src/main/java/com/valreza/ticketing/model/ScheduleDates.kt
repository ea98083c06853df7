package com.valreza.ticketing.model

// Parallel lists of travel dates: display text and server value ("yyyy-MM-dd") at the same index
class ScheduleDates {
    private val date = ArrayList<String>()
    private val serverDate = ArrayList<String>()

    fun get_Date(): ArrayList<String> = date
    fun get_Server_Date(): ArrayList<String> = serverDate
}

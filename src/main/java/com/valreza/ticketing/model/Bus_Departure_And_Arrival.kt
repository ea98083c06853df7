package com.valreza.ticketing.model

// Parallel lists of terminals: code, name and refreshment status at the same index
class Bus_Departure_And_Arrival {
    private val terminalCode = ArrayList<String>()
    private val terminalName = ArrayList<String>()
    private val refreshmentStatus = ArrayList<Boolean>()

    fun get_TERMINAL_CODE(): ArrayList<String> = terminalCode
    fun get_TERMINAL_NAME(): ArrayList<String> = terminalName
    fun get_REFRESHMENT_STATUS(): ArrayList<Boolean> = refreshmentStatus
}

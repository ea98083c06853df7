/*
 * Immutable record of one search: endpoint ids, travel date and names.
 */
package com.valreza.ticketing.model

class Search_history_model(
    val departureId: Int,
    val arrivalId: Int,
    val travelDate: String,
    val departure: String,
    val arrival: String
)

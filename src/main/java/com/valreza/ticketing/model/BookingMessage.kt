/*
 * Mutable pair of text and formatted time, both null by default.
 */
package com.valreza.ticketing.model

class BookingMessage(var mText: String? = null, var formattedTime: String? = null)

/*
 * Top-up sheet callbacks; each passes the amount first, then phone, then optionally email.
 */
package com.valreza.ticketing.interfaces

interface TopUpSheetClickListener {
    fun onConfirmInputForJazzCashPayment(amount: String, phoneNumber: String)
    fun onConfirmInputForEasyPaisaPayment(amount: String, phoneNumber: String, email: String)
}

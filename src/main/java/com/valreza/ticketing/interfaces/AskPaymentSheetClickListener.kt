/*
 * Callbacks passing payment-sheet input; the second one also carries an email.
 */
package com.valreza.ticketing.interfaces

interface AskPaymentSheetClickListener {
    fun onConfirmInputForJazzCashPayment(phoneNumber: String)
    fun onConfirmInputForEasyPaisaPayment(phoneNumber: String, email: String)
}

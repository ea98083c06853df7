package com.valreza.ticketing.responses

// One wallet transaction row (Gson; field names are the JSON keys)
class WalletTransaction {
    var transactionId: String? = null
    var transactionDate: String? = null
    var transactionType: String? = null
    var description: String? = null
    var amount: String? = null
}

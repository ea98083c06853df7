/*
 * Gson maps the "Success" and "TransactionList" keys onto private fields exposed through getters;
 * a missing key leaves null.
 */
package com.valreza.ticketing.responses

import com.google.gson.annotations.SerializedName

class UserWalletResponse {
    @SerializedName("Success")
    private var success: Boolean? = null

    @SerializedName("TransactionList")
    private var transactionList: ArrayList<WalletTransaction>? = null

    fun getSuccess(): Boolean? = success
    fun getTransactionList(): ArrayList<WalletTransaction>? = transactionList
}

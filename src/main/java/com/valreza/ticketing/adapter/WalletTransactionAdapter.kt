/*
 * Shows each wallet transaction as description, type, date and amount. Rows are display-only, and
 * the list is shown in the order given.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachWalletTransactionItemBinding
import com.valreza.ticketing.responses.WalletTransaction

/**
 * The user's wallet transactions; a row without a description shows the user's name.
 */
class WalletTransactionAdapter(var context: Context, items: ArrayList<WalletTransaction>?, private val userName: String) :
    RecyclerView.Adapter<WalletTransactionAdapter.ViewHolder>() {

    /**
     * Nullable; null gives no rows, so the !! in onBindViewHolder is not reached.
     */
    private var transactionList: ArrayList<WalletTransaction>? = items

    class ViewHolder(val binding: EachWalletTransactionItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachWalletTransactionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = transactionList!![position]
        // Both null and zero-length descriptions fall back to userName; a description of only
        // spaces is shown as is.
        holder.binding.txtDescription.text = if (item.description.isNullOrEmpty()) userName else item.description
        holder.binding.txtType.text = item.transactionType
        holder.binding.txtDate.text = item.transactionDate
        // Amount is appended as it comes, e.g. 500 shows "Rs. 500".
        holder.binding.txtAmount.text = "Rs. " + item.amount
    }

    override fun getItemCount(): Int {
        return transactionList?.size ?: 0
    }
}

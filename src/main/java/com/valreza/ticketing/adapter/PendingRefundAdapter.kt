/*
 * Shows each pending refund as its request number, route and date. Rows are display-only, with no
 * click handling and no sorting here.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachPendingRefundItemBinding
import com.valreza.ticketing.model.PendingRefund

/**
 * The user's refund requests that are still pending.
 */
class PendingRefundAdapter(var context: Context, items: ArrayList<PendingRefund>?) :
    RecyclerView.Adapter<PendingRefundAdapter.ViewHolder>() {

    /**
     * Nullable: getItemCount reports 0 for null, so the !! in onBindViewHolder is reached only
     * when a list exists.
     */
    private var refundList: ArrayList<PendingRefund>? = items

    class ViewHolder(val binding: EachPendingRefundItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachPendingRefundItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = refundList!![position]
        // The id is appended as is, e.g. id 57 shows "Request No. 57".
        holder.binding.txtRequestId.text = "Request No. " + item.getId()
        holder.binding.txtRoute.text = "" + item.getDeparture() + " - " + item.getArrival()
        holder.binding.txtDate.text = item.getDate()
    }

    override fun getItemCount(): Int {
        return refundList?.size ?: 0
    }
}

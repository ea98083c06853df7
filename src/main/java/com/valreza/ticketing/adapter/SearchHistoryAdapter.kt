/*
 * Shows past searches as route and date. A tap writes the departure and arrival names into the
 * hosting SelectDepartureArrivalActivity before asking it to fetch that schedule, so the names are
 * set before the fetch starts.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachSearchHistoryItemBinding
import com.valreza.ticketing.model.Search_history_model
import com.valreza.ticketing.ui.SelectDepartureArrivalActivity

/**
 * Recent searches; a tap repeats the search through the host SelectDepartureArrivalActivity.
 */
class SearchHistoryAdapter(var context: Context, items: ArrayList<Search_history_model>?) :
    RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    /**
     * Nullable; a null list shows no rows.
     */
    private var historyList: ArrayList<Search_history_model>? = items

    class ViewHolder(val binding: EachSearchHistoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachSearchHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = historyList!![position]
        holder.binding.txtRoute.text = item.departure + " - " + item.arrival
        holder.binding.txtDate.text = item.travelDate
        holder.binding.mainLayout.setOnClickListener {
            // The cast throws ClassCastException if the adapter was built with any other Context.
            val host = context as SelectDepartureArrivalActivity
            host.mDepartureName = item.departure
            host.mArrivalName = item.arrival
            // Ids go as strings and travelDate as stored, so a past date in history is fetched
            // unchanged.
            host.fetchParticularSchedule(item.departureId.toString(), item.arrivalId.toString(), item.travelDate)
        }
    }

    override fun getItemCount(): Int {
        return historyList?.size ?: 0
    }
}

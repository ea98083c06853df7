/*
 * Binds each BusSchedule to a row showing times, bus type, fare and seats left, and hands the
 * tapped schedule object to the host callback. Rows follow the list's index order as given; any
 * ordering or filtering belongs to the caller.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachScheduleItemBinding
import com.valreza.ticketing.model.BusSchedule

/**
 * One row per offered schedule: times, bus type, fare and seats left.
 */
class ScheduleListAdapter(
    var context: Context,
    private val schedules: ArrayList<BusSchedule>,
    private val onScheduleClick: (BusSchedule) -> Unit
) : RecyclerView.Adapter<ScheduleListAdapter.ViewHolder>() {

    class ViewHolder(val binding: EachScheduleItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachScheduleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = schedules[position]
        // A null formatted time prints as the text "null" in this concatenation.
        holder.binding.txtTimes.text = "" + item.getFORMATTED_DEPARTURE_TIME_() + " - " + item.getFORMATTED_ARRIVAL_TIME_()
        holder.binding.txtBusType.text = "" + item.getBUSTYPE_NAME()
        holder.binding.txtFare.text = "Rs. " + item.getFARE_FARE()
        holder.binding.txtSeatsLeft.text = "Seats left: " + item.getAVAILABLE()
        // ROW_COLOR of 0, the int default when nothing was set, selects the fallback background;
        // any other value is used as an ARGB colour.
        holder.binding.mainLayout.setBackgroundColor(if (item.getROW_COLOR() != 0) item.getROW_COLOR() else Color.parseColor("#E8EAF6"))
        // The schedule bound to this row is captured here and passed whole, so the host gets every
        // field, not just an index.
        holder.binding.mainLayout.setOnClickListener { onScheduleClick(item) }
    }

    override fun getItemCount(): Int {
        return schedules.size
    }
}

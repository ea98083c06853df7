/*
 * Paints one cell per SeatItem, checking selected before booked before free, so selection
 * overrides the server status. State lives on the SeatItem objects the caller passes in, and a
 * change made there shows only after that row is rebound. Taps are only forwarded, with the cell's
 * live position and holder.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachBusSeatItemBinding

/**
 * Seat map cells. status "A" free, "B" booked; a selected seat carries the gender and dependant
 * chosen in the seat sheet. The host decides what a tap does.
 */
class Bus_Ticket_Adapter(
    var context: Context,
    private val seats: ArrayList<SeatItem>,
    private val onSeatClick: (position: Int, holder: ViewHolder) -> Unit
) : RecyclerView.Adapter<Bus_Ticket_Adapter.ViewHolder>() {

    class SeatItem(val seatNo: String, var status: String, var gender: String) {
        var selected = false
        var dependantCode = "0"
    }

    class ViewHolder(val binding: EachBusSeatItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachBusSeatItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seat = seats[position]
        val txt = holder.binding.txtSeatNo
        // Selected wins, e.g. seat "12" chosen with gender "F" shows "12 (F)" in the highlight
        // colour, whatever its status.
        if (seat.selected) {
            txt.text = seat.seatNo + " (" + seat.gender + ")"
            txt.setBackgroundColor(Color.parseColor("#3949AB"))
            txt.setTextColor(Color.WHITE)
        } else if (seat.status.equals("B", true)) {
            txt.text = seat.seatNo
            // A booked seat's colour follows gender: "F" or "f" gets one colour, anything else the
            // grey one.
            txt.setBackgroundColor(Color.parseColor(if (seat.gender.equals("F", true)) "#F48FB1" else "#9E9E9E"))
            txt.setTextColor(Color.WHITE)
        } else {
            txt.text = seat.seatNo
            txt.setBackgroundColor(Color.parseColor("#E8EAF6"))
            txt.setTextColor(Color.BLACK)
        }
        // adapterPosition is read at tap time rather than captured at bind, so it follows later
        // moves; it is -1 (NO_POSITION) while the row is being removed.
        holder.binding.root.setOnClickListener { onSeatClick(holder.adapterPosition, holder) }
    }

    override fun getItemCount(): Int {
        return seats.size
    }
}

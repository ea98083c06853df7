/*
 * Lists held seats and, when AppController.BoxAllowed is set, lets each seat toggle one meal box.
 * The per-seat flag lives on the Seat_Info itself while boxCount is a running total kept beside
 * it, so the two always change together. Each toggle calls the hosting Context's updatebox with
 * the unit price, the new total, AppController.BoxCode and whether a box was added.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.AppController
import com.valreza.ticketing.databinding.EachAddOnItemBinding
import com.valreza.ticketing.interfaces.UpdateBox
import com.valreza.ticketing.model.Seat_Info

/**
 * One cell per held seat; when meal boxes are allowed, + and - add or remove the seat's box and
 * report the new box count to the host (which must implement UpdateBox).
 */
class NewAddsOnAdapter(var context: Context, items: ArrayList<Seat_Info>?) :
    RecyclerView.Adapter<NewAddsOnAdapter.ViewHolder>() {

    private var seatList: ArrayList<Seat_Info>? = items
    /**
     * Starts from the seats already flagged, e.g. 2 of 3 seats with a box gives 2; a null list
     * gives 0.
     */
    private var boxCount = items?.count { it.is_Is_meal_required() } ?: 0

    class ViewHolder(val binding: EachAddOnItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachAddOnItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seat = seatList!![position]
        // Parsed as a double, then truncated: "150.75" gives 150, and a non-number gives 0.
        val price = AppController.BoxPrice?.toDoubleOrNull()?.toInt() ?: 0
        holder.binding.txtSeatNo.text = "Seat " + seat.get_Seat_Number()
        // With boxes off, the price and box row are hidden and no button listeners are set.
        if (!AppController.BoxAllowed) {
            holder.binding.boxLayout.visibility = View.GONE
            holder.binding.txtPrice.visibility = View.GONE
            return
        }
        holder.binding.boxLayout.visibility = View.VISIBLE
        holder.binding.txtPrice.visibility = View.VISIBLE
        holder.binding.txtPrice.text = "Meal Box Rs. $price"
        holder.binding.txtCount.text = if (seat.is_Is_meal_required()) "1" else "0"
        holder.binding.btnPlus.setOnClickListener {
            // A second add on the same seat is ignored, so the total counts at most one box per
            // seat.
            if (!seat.is_Is_meal_required()) {
                seat.set_Is_meal_required(true)
                boxCount++
                holder.binding.txtCount.text = "1"
                (context as UpdateBox).updatebox(price, boxCount, AppController.BoxCode, true)
            }
        }
        holder.binding.btnMinus.setOnClickListener {
            // Removal runs only for a seat that has a box, so boxCount cannot drop below the
            // number of flagged seats.
            if (seat.is_Is_meal_required()) {
                seat.set_Is_meal_required(false)
                boxCount--
                holder.binding.txtCount.text = "0"
                (context as UpdateBox).updatebox(price, boxCount, AppController.BoxCode, false)
            }
        }
    }

    override fun getItemCount(): Int {
        return seatList?.size ?: 0
    }
}

/*
 * Shows DepartureDate entries as tappable date cells, styles the selected entry differently, and
 * forwards taps to the host context. The context must implement onDepartureDayClick because the
 * constructor casts it. Styling is read from item.selected on every bind. A change to selected
 * therefore shows only after the affected rows are rebound, for example through a notify call.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.EachDeparturedateItemBinding
import com.valreza.ticketing.interfaces.onDepartureDayClick
import com.valreza.ticketing.utils.DepartureDate

class DepartureDayAdapter(var context: Context, dates: ArrayList<DepartureDate>) :

    RecyclerView.Adapter<DepartureDayAdapter.ViewHolder>() {

    /**
     * Keeps the caller's list reference, so the caller's edits to selected flags are the ones a
     * rebind sees.
     */
    private var departureDates: ArrayList<DepartureDate>? = dates

    var dayClick: onDepartureDayClick = context as onDepartureDayClick

    class ViewHolder(val binding: EachDeparturedateItemBinding) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.each_departuredate_item,
                parent,
                false
            ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: DepartureDate = departureDates!!.get(position)
        try {
            // trimIndent drops the blank first and last lines and the shared 16-space indent. A
            // weekDay of "Mon" and a weekDate of "12" therefore give the two-line text "Mon\n12".
            holder.binding.txtDate.text =
                ("\n                " + item.weekDay + "\n                " + item.weekDate + "\n                ").trimIndent()
            // Both branches set the background and the text color. This matters because cells are
            // recycled: a cell last bound as selected must be fully reset when it shows an
            // unselected date.
            if (item.selected) {
                holder.binding.txtDate.setBackgroundResource(R.drawable.date_bg_selected)
                holder.binding.txtDate.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.demo_screen_bg_color
                    )
                )
            } else {
                holder.binding.txtDate.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                )
                holder.binding.txtDate.setBackgroundResource(R.drawable.date_bg)

            }
            holder.binding.mainLayout.setOnClickListener {
                // The position captured here is the one from this bind. The listener is replaced
                // whenever the cell is rebound.
                dayClick.onDateClick(item, position);
            }
        } catch (e: Exception) {

        }

    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return departureDates!!.size
    }

}

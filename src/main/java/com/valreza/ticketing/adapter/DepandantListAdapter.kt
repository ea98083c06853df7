/*
 * Shows Dependant records in a RecyclerView, one inflated each_dependant_item row per entry, and
 * reports taps on a row's option button to the hosting context. The context must implement
 * onEachDependantClick because the constructor casts it. onBindViewHolder fills in name, gender,
 * age and phone with fallback text for empty values. Each row's listener hands its own Dependant
 * to onEditDependantClicked.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.EachDependantItemBinding
import com.valreza.ticketing.interfaces.onEachDependantClick
import com.valreza.ticketing.responses.Dependant
import com.valreza.ticketing.utils.StringUtils

class DepandantListAdapter(var context: Context, familyList: ArrayList<Dependant>) :

    RecyclerView.Adapter<DepandantListAdapter.ViewHolder>() {

    /**
     * Holds the caller's list reference, not a copy, so the caller's later edits to that list
     * appear after a notify call. It is never set to null here, which the !! uses rely on.
     */
    private var dependantList: ArrayList<Dependant>? = familyList

    /**
     * The cast throws ClassCastException at construction if the context does not implement
     * onEachDependantClick.
     */
    var dependantClick: onEachDependantClick = context as onEachDependantClick

    class ViewHolder(val binding: EachDependantItemBinding) : RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.each_dependant_item,
                parent,
                false
            ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: Dependant = dependantList!!.get(position)
        try {
            holder.binding.txtName.text = item.name
            holder.binding.txtAge.text = item.cnic
            // Only a gender equal to "F", ignoring case, shows Female. Any other value, including
            // "M", "U", empty or null, shows Male.
            if (!StringUtils.isEmpty(item.gender) && item.gender.equals("F", true)) {
                holder.binding.txtGender.text = "Female"
            } else {
                holder.binding.txtGender.text = "Male"
            }
            if (StringUtils.isEmpty(item.age)) {
                holder.binding.txtAge.text = "Age : N/A"
            } else {
                // For example, an age of "34" is shown as "Age: 34 Yrs.".
                holder.binding.txtAge.text = "Age: " + item.age + " Yrs."
            }
            if (StringUtils.isEmpty(item.phone)) {
                holder.binding.txtContactNo.text = "N/A"
            } else {
                holder.binding.txtContactNo.text = item.phone
            }
            // Rebinding a recycled row replaces this listener, so a tap always reports the
            // Dependant most recently bound to that row.
            holder.binding.btnShowOption.setOnClickListener {
                dependantClick?.onEditDependantClicked(item)
            }
        } catch (e: Exception) {

        }

    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return dependantList!!.size
    }
}

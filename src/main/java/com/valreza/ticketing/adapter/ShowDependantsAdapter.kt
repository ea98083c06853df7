/*
 * Shows dependants by name and gender, highlighting the one whose isSelected is true. Selection
 * state lives on the Dependant objects in the list handed in, so whoever holds that list sees the
 * choice.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.databinding.EachShowDependantItemBinding
import com.valreza.ticketing.responses.Dependant

/**
 * Dependants in the seat sheet; a tap makes that one the only selected dependant.
 */
class ShowDependantsAdapter(var context: Context, items: ArrayList<Dependant>) :
    RecyclerView.Adapter<ShowDependantsAdapter.ViewHolder>() {

    private var dependantList: ArrayList<Dependant> = items

    class ViewHolder(val binding: EachShowDependantItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(EachShowDependantItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dependantList[position]
        holder.binding.txtName.text = item.name
        // Only "F", in either case, reads Female; every other value reads Male.
        holder.binding.txtGender.text = if (item.gender.equals("F", true)) "Female" else "Male"
        if (item.isSelected) {
            holder.binding.mainLayout.setBackgroundColor(Color.parseColor("#3949AB"))
            holder.binding.txtName.setTextColor(Color.WHITE)
            holder.binding.txtGender.setTextColor(Color.WHITE)
        } else {
            holder.binding.mainLayout.setBackgroundColor(Color.parseColor("#E8EAF6"))
            holder.binding.txtName.setTextColor(Color.BLACK)
            holder.binding.txtGender.setTextColor(Color.BLACK)
        }
        holder.binding.mainLayout.setOnClickListener {
            // Clearing all before setting one keeps at most one selected, e.g. tapping B after A
            // leaves only B.
            for (dependant in dependantList) dependant.isSelected = false
            item.isSelected = true
            // The whole list is refreshed so the old highlight clears as well as the tapped row.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return dependantList.size
    }
}

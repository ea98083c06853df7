/*
 * Shows a list of strings in a RecyclerView, filters it by text and reports taps to the hosting
 * Context, which must implement UserDataClickListener or construction throws ClassCastException.
 * The filter is created on the first getFilter call and keeps the items list present at that
 * moment as its search source. Each filter result replaces items and redraws the list, and every
 * click forwards the constructor's dataType with the tapped entry.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.EachNewDepartureItemBinding
import com.valreza.ticketing.interfaces.UserDataClickListener

class TerminalSelectionAdapter(private val context: Context, var items: ArrayList<String>?,var dataType :Int):
    RecyclerView.Adapter<TerminalSelectionAdapter.ItemViewHolder>(), Filterable {

    private var filter: CustomFilter? = null
    /**
     * Copy of the items given at construction; filtering replaces items but leaves this list
     * unchanged.
     */
    var originalList:ArrayList<String>? = ArrayList()
    private var mListener: UserDataClickListener? = context as UserDataClickListener
    init {
        items?.let { originalList!!.addAll(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = DataBindingUtil.inflate<EachNewDepartureItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.each_new_departure_item, parent, false
        )
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = items!![position]
        holder.binding.txtDepartureName.text = model

        holder.binding.layoutUserData.setOnClickListener {
            Log.e("TAG", "onBindViewHolder: "+originalList?.get(position))
            // Position is the index in the currently shown list, so after filtering
            // ["Abc","Xyz","Cab"] by "ab", tapping "Cab" reports position 1.
            mListener?.onItemClick(position, model,dataType)

        }


    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    class ItemViewHolder(val binding: EachNewDepartureItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getFilter(): Filter {
        if (filter == null && items != null) {
            // Created once, so later searches always run against this first list rather than the
            // last filtered one, which lets a shorter query bring entries back.
            filter = CustomFilter(items!!, this)
        }
        return filter!!
    }

    class CustomFilter(filterList: List<String>, adapter: TerminalSelectionAdapter) : Filter() {

        var adapter: TerminalSelectionAdapter = adapter
        var filterList: List<String> = filterList

        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint: CharSequence = constraint
            val results = FilterResults()
            // An empty query returns the whole source list unchanged.
            if (constraint.isNotEmpty()) {

                constraint = constraint.toString()
                val filteredTerminals = ArrayList<String>()
                for (i in 0 until filterList.size) {
                    // Case-insensitive substring match, so "CAB" matches "Cab".
                    if (filterList[i].lowercase().contains(constraint.lowercase())) {
                        filteredTerminals.add(filterList.get(i))
                    }
                }
                results.count = filteredTerminals.size
                results.values = filteredTerminals
            } else {
                results.count = filterList.size
                results.values = filterList

            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The result list becomes the adapter's items, and a full refresh redraws every row.
            adapter!!.items = results.values as ArrayList<String>

            adapter.notifyDataSetChanged()
        }


    }


}

/*
 * Lists plain strings in a RecyclerView and narrows them with a case-insensitive substring search
 * through Android's Filterable contract. The constructor stores the list, copies its entries into
 * originalList, and casts the context to UserDataClickListener. getFilter creates one
 * CustomFilter, on its first call, over the items list current at that moment. publishResults then
 * swaps items for the matched list and refreshes the view. Row taps report the position within the
 * currently shown list, the row's text, and the dataType given at construction.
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
import com.valreza.ticketing.databinding.EachGeneralDataItemBinding
import com.valreza.ticketing.interfaces.UserDataClickListener

class GeneralDataSelectionAdapter :

    RecyclerView.Adapter<GeneralDataSelectionAdapter.ItemViewHolder>, Filterable {
    private var mListener: UserDataClickListener? = null
    private var context: Context? = null
    /**
     * Holds whatever is currently displayed. Filtering replaces this reference with the matched
     * list.
     */
    var items: ArrayList<String>? = null
    var dataType: Int = 0
    /**
     * A snapshot taken in the constructor. Later changes to items are not reflected here.
     */
    var originalList: ArrayList<String>? = ArrayList();
    private lateinit var filter: CustomFilter;


    /**
     * filterList is fixed when the filter is created. Every search runs against that full list
     * rather than the current results, so widening a query brings back entries that were hidden
     * earlier.
     */
    class CustomFilter(
        // items the filter searches in
        var filterList: List<String>,
        // adapter object must be passed, to access public methods
        var adapter: GeneralDataSelectionAdapter
    ) : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // filtered list object
            val results = FilterResults()

            // An empty query returns filterList itself, which restores the full list.
            if (constraint.isNotEmpty()) {
                // case-insensitive match
                val filterPattern: String = constraint.toString().lowercase()
                val filteredServices = ArrayList<String>()
                for (i in 0 until filterList.size) {
                    // For example, the query "lah" matches both "Lahore" and "LAHORE CANTT".
                    if (filterList[i].lowercase().contains(filterPattern)) {
                        filteredServices.add(filterList[i])
                    }
                }

                results.count = filteredServices.size
                results.values = filteredServices


            } else {
                results.count = filterList.size
                results.values = filterList
            }
            return results
        }

        /**
         * Filter delivers results on the main thread. The cast holds because both branches of
         * performFiltering put an ArrayList in values, since filterList comes from items.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            // set the filtered list to the `items` property of the adapter
            adapter.items = results.values as ArrayList<String>

            // notify the adapter about changes
            adapter.notifyDataSetChanged()
        }
    }


    class ItemViewHolder(val binding: EachGeneralDataItemBinding) :
        RecyclerView.ViewHolder(binding.root)


    constructor(
        context: Context,
        item: ArrayList<String>?,
        dataType: Int
    ) : super() {
        this.context = context
        this.items = item
        this.dataType = dataType
        mListener = context as UserDataClickListener
        /**
         * A null item list leaves originalList empty.
         */
        items?.let { originalList?.addAll(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.each_general_data_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The position indexes the current list, which may be filtered.
        val itemValue = items!![position]
        holder.binding.txtDepartureName.text = itemValue
        holder.binding.layoutUserData.setOnClickListener {
            Log.e("TAG", "onBindViewHolder: " + originalList?.get(position))
            if (mListener != null) {
                // The position passed here refers to the filtered list, not to originalList.
                // Receivers should rely on itemValue to identify the choice.
                mListener!!.onItemClick(position, itemValue, dataType)
            }
        }
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun getFilter(): Filter {
        // The filter is created once. It throws if items is null at the time of the first call.
        if (this::filter.isInitialized.not()) {
            filter = CustomFilter(items!!, this)
        }

        return filter
    }

}

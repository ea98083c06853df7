/*
 * Lists the trips passed in as JSON in the "userTravelingList" intent extra, using Gson to read
 * them into an ArrayList of Travel_list and TravelListForRefundAdapter to show them in a
 * RecyclerView. A missing, empty or JSON-null list shows the no-data text instead. The progress
 * bar is hidden in both cases. The signed-in user is loaded from shared preferences in onCreate.
 */
package com.valreza.ticketing.revamping

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.valreza.ticketing.adapter.BookingsHistoryAdapter
import com.valreza.ticketing.adapter.TravelListForRefundAdapter
import com.valreza.ticketing.databinding.PreRefundTravelListActivityBinding
import com.valreza.ticketing.interfaces.FetchBookingInfoClickListener
import com.valreza.ticketing.model.Travel_list
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class PreRedundTravelListActivity : AppCompatActivity(),FetchBookingInfoClickListener {

    private var userTravelingList: ArrayList<Travel_list>? = null
    private lateinit var binding: PreRefundTravelListActivityBinding
    private var bookingsHistoryAdapter: BookingsHistoryAdapter? = null
    private var mDaewooUser: User? = null
    var pDialog: SweetAlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PreRefundTravelListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(this)

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        val jsonList = intent.getStringExtra("userTravelingList")
        // The anonymous TypeToken subclass keeps the generic element type at runtime. Without it
        // Gson would fill the list with generic maps instead of Travel_list objects.
        val listType: Type = object : TypeToken<ArrayList<Travel_list?>?>() {}.type
        // Gson returns null for a null string, for example when the extra is absent, so that case
        // reaches the else branch. An "[]" string gives an empty list, which ends up there too.
        userTravelingList = Gson().fromJson(jsonList, listType)
        // The null check comes first, so the !! on size cannot throw here.
        if (userTravelingList != null && userTravelingList?.size!! > 0) {
            var travelListForRefundAdapter =
                TravelListForRefundAdapter(this, userTravelingList)
            // Only the recycler is made visible. The progress bar and no-data text are hidden so a
            // single state shows.
            binding.ticketHistoryRecycler.setVisibility(View.VISIBLE)
            binding.mProgressBar.setVisibility(View.GONE)
            binding.txtNoData.setVisibility(View.GONE)
            binding.ticketHistoryRecycler.setAdapter(travelListForRefundAdapter)
            binding.ticketHistoryRecycler.setNestedScrollingEnabled(false)
            binding.ticketHistoryRecycler.setFocusable(false)
        } else {
            binding.ticketHistoryRecycler.setVisibility(View.GONE)
            binding.mProgressBar.setVisibility(View.GONE)
            binding.txtNoData.setVisibility(View.VISIBLE)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Dismisses only a dialog that exists and is currently showing. A null or already-hidden
     * dialog is left alone.
     */
    private fun dismissDialog() {
        if (pDialog != null && pDialog!!.isShowing()) {
            pDialog!!.dismiss()
        }
    }

    override fun onFetchInformation(
        bookingNo: String,
        phoneNumber: String,
        selectedDate: String,
        currentTime: Long
    ) {

    }
}

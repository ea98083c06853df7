/*
 * onCreate sets the title from screenTitle, attaches the adapter and calls getBookings.
 * getBookings reads the stored user, requests that user's bookings of type bookingType, and turns
 * the "Response" array into BookingItem objects with Gson. That list goes to the adapter, and
 * txtNoData is shown whenever nothing came back. Both open values are first read in onCreate,
 * after construction, so a subclass's overrides are the ones used.
 */
package com.valreza.ticketing.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.BookingsHistoryAdapter
import com.valreza.ticketing.databinding.BookingListActivityBinding
import com.valreza.ticketing.interfaces.UserBookingListener
import com.valreza.ticketing.responses.BookingItem
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

/**
 * The user's coming bookings; HistoryActivity and PurchasedTicketsActivity change only the type and title.
 */
open class Upcoming_Booking_Activity : AppCompatActivity(), UserBookingListener {
    lateinit var binding: BookingListActivityBinding
    private var pDialog: SweetAlertDialog? = null
    private lateinit var bookingsAdapter: BookingsHistoryAdapter
    /**
     * Sent as the "type" query parameter.
     */
    open val bookingType = "upcoming"
    /**
     * Shown in txtTitle once, in onCreate.
     */
    open val screenTitle = "My Bookings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BookingListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.txtTitle.text = screenTitle
        binding.btnBack.setOnClickListener { finish() }
        bookingsAdapter = BookingsHistoryAdapter(this)
        binding.rvList.layoutManager = LinearLayoutManager(this)
        binding.rvList.adapter = bookingsAdapter
        getBookings()
    }

    private fun getBookings() {
        // The user is read before the connectivity check. With no stored user the empty-state text
        // is shown and no request goes out.
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        // When offline, only a toast appears; txtNoData keeps whatever visibility the layout gives
        // it.
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        if (user == null) {
            binding.txtNoData.visibility = View.VISIBLE
            return
        }
        // For the base class the query ends in "&type=upcoming".
        val url = Config.Base_Url_Phone_API_2 + "api/booking/getUserBookings?userId=" + user.PD_Number + "&type=" + bookingType
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                // Starts empty, so a failed reply or a missing array clears the adapter and shows
                // the empty-state text.
                var list: ArrayList<BookingItem> = ArrayList()
                if (response.optBoolean("Success") && response.optJSONArray("Response") != null) {
                    list = Gson().fromJson(response.getJSONArray("Response").toString(), object : TypeToken<ArrayList<BookingItem>>() {}.type)
                }
                bookingsAdapter.setBookingData(list)
                binding.txtNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }, Response.ErrorListener {
                pDialog?.dismiss()
                binding.txtNoData.visibility = View.VISIBLE
            }) {}
        // Each attempt waits up to 20 seconds, with Volley's default retries and backoff.
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }
}

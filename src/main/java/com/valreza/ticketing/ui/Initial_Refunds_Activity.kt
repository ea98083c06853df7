/*
 * Looks up refundable travels by booking number or by mobile number and opens the list screen with
 * the results. onCreate fixes the search mode from the intent and sets the matching hint. search
 * validates the input and sends one GET; on Success it passes the travel list on as a JSON string.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.InitialRefundsActivityBinding
import com.valreza.ticketing.model.Travel_list
import com.valreza.ticketing.revamping.PreRedundTravelListActivity
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

/**
 * flage true searches the refundable travels by booking number, false by mobile number.
 */
class Initial_Refunds_Activity : AppCompatActivity() {
    lateinit var binding: InitialRefundsActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Set once in onCreate and read by both the hint and search, so the mode and the hint always
     * agree.
     */
    private var byBookingNo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InitialRefundsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        byBookingNo = intent.getBooleanExtra("flage", false)
        binding.edtSearch.hint = if (byBookingNo) "Booking number" else "Mobile number"
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSearch.setOnClickListener { search() }
    }

    private fun search() {
        val value = binding.edtSearch.text.toString().trim()
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
        } else if (value.isEmpty()) {
            // The empty-field message names the field being searched.
            Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(if (byBookingNo) R.string.enter_booking_number else R.string.enter_mobile))
        } else {
            // The mode decides which single query parameter carries the value.
            val url = Config.Base_Url_Phone_API_2 + "api/refunds/getTravels?" + (if (byBookingNo) "bookingNo=" else "mobile=") + value
            pDialog?.show()
            val request = object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response ->
                    pDialog?.dismiss()
                    if (response.optBoolean("Success")) {
                        // Gson reads the Response array into Travel_list objects, which are then
                        // serialised back to JSON, so the next screen receives the list as one
                        // string.
                        val list: ArrayList<Travel_list> = Gson().fromJson(response.getJSONArray("Response").toString(),
                            object : TypeToken<ArrayList<Travel_list>>() {}.type)
                        // Started on top of this screen, which stays open for another search.
                        val i = Intent(this, PreRedundTravelListActivity::class.java)
                        i.putExtra("userTravelingList", Gson().toJson(list))
                        startActivity(i)
                    } else {
                        // On a false Success the server's Response text is shown; a network error
                        // only hides the dialog.
                        Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                    }
                }, Response.ErrorListener { pDialog?.dismiss() }) {}
            request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppController.getInstance().addToRequestQueue(request)
        }
    }
}

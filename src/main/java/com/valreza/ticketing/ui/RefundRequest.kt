/*
 * Shows one booking's details, all taken from intent extras, and sends a refund request for it.
 * Submit opens a TicketCancellationOptionSheet with this activity as its ItemClickListener. The
 * option reported back through refundOptionForTicketCancellationSelected is posted to the refunds
 * endpoint, together with the mobile number kept from onCreate. The server's reply text is shown
 * whatever its outcome.
 */
package com.valreza.ticketing.ui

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
import com.valreza.ticketing.databinding.RefundRequestActivityBinding
import com.valreza.ticketing.sheets.TicketCancellationOptionSheet
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class RefundRequest : AppCompatActivity(), TicketCancellationOptionSheet.ItemClickListener {
    lateinit var binding: RefundRequestActivityBinding
    /**
     * The progress dialog is non-cancellable, so it stays up until the refund call answers.
     */
    private var pDialog: SweetAlertDialog? = null
    /**
     * Kept as a field because the sheet callback needs the mobile number long after onCreate has
     * returned.
     */
    private var mobileNo: String? = null
    private var bookingNo: String? = null
    private var deparDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RefundRequestActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        mobileNo = intent.getStringExtra("mobile_no")
        bookingNo = intent.getStringExtra("booking_no")
        deparDate = intent.getStringExtra("depar_date")
        binding.txtBookingName.text = "Name: " + intent.getStringExtra("Booking_name")
        binding.txtMobileNo.text = "Mobile No. " + mobileNo
        binding.txtBookingNo.text = "Booking No. " + bookingNo
        binding.txtDepartureDate.text = "Date: " + deparDate
        binding.txtDepartureTime.text = "Time: " + intent.getStringExtra("depar_time")
        binding.txtDeparture.text = "From: " + intent.getStringExtra("pDeparture")
        binding.txtArrival.text = "To: " + intent.getStringExtra("pArrival")
        binding.txtSeats.text = "Seats: " + intent.getStringExtra("pSeats")
        binding.txtAmount.text = "Rs. " + intent.getStringExtra("amount")
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSubmit.setOnClickListener {
            // The booking number is passed as both the first and the last argument, with the
            // departure date second and no terminal. The callback sends its ticketNo and
            // ticketDate arguments as the booking number and date.
            TicketCancellationOptionSheet(this, bookingNo, deparDate, null, intent.getStringExtra("pSeats"), bookingNo)
                .show(supportFragmentManager, TicketCancellationOptionSheet.TAG)
        }
    }

    /**
     * Only itemPosition, ticketDate and ticketNo are used; ticketCode, terminal and seat are
     * ignored. The option index is sent as text, so position 1 becomes refundMode "1".
     */
    override fun refundOptionForTicketCancellationSelected(itemPosition: Int, ticketCode: String?, ticketDate: String?, terminal: String?, seat: String?, ticketNo: String?) {
        // Checked before the progress dialog is shown, so an offline tap leaves no dialog hanging.
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        val body = JSONObject()
        body.put("bookingNo", ticketNo)
        body.put("bookingDate", ticketDate)
        body.put("mobile", mobileNo)
        body.put("refundMode", "" + itemPosition)
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_Phone_API_2 + "api/refunds/createRequest", body,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                // Shown for success and failure alike. optString yields "" when the reply has no
                // "Response" key, which gives an empty toast.
                Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
            }, Response.ErrorListener { pDialog?.dismiss() }) {}
        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff.
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }
}

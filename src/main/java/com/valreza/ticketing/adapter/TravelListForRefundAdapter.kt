/*
 * A RecyclerView adapter that lists a user's bookings as cards and lets a tap on the refund label
 * either record an existing refund request or open the refund form. onBindViewHolder fills each
 * card from a Travel_list entry and attaches a click that calls checkRefundStatusWebService. That
 * method asks the server whether a request exists for the booking. If one does, it writes the
 * status into the item and rebinds the row; otherwise createRefundRequest starts RefundRequest
 * with the booking details as extras. The list reference and the user loaded once from shared
 * preferences are shared by all rows.
 */
package com.valreza.ticketing.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.AskForRefundDialogBinding
import com.valreza.ticketing.databinding.EachBookingHistoryItemBinding
import com.valreza.ticketing.model.Travel_list
import com.valreza.ticketing.model.User
import com.valreza.ticketing.responses.BookingItem
import com.valreza.ticketing.sheets.ShowRefundTermConditionSheets
import com.valreza.ticketing.ui.RefundRequest
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.DaewooUtils
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import org.json.JSONObject

class TravelListForRefundAdapter(context: Context, userTravelingList: ArrayList<Travel_list>?) : RecyclerView.Adapter<TravelListForRefundAdapter.ViewHolder>() {

    /**
     * Overwritten on every bind, so it holds the departure-arrival text of whichever row was bound
     * last, not of any particular row.
     */
    private var Rout: String? = null
    var context: Context
    var changedPosition: Int = -1
    /**
     * Used with !! in binding and counting, so a null list passed to the constructor makes the
     * adapter throw on first use.
     */
    private var mUserBookingList: ArrayList<Travel_list>?
    var mDaewooUser: User?

    init {
        this.context = context
        mUserBookingList = ArrayList()
        // Keeps the caller's list object itself, so refundStatus values written by this adapter
        // are visible to the caller too.
        mUserBookingList = userTravelingList
        // Read once at construction; the name shown on every card comes from this user, not from
        // the booking.
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(context)
    }

    class ViewHolder(val binding: EachBookingHistoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val itemBinding: EachBookingHistoryItemBinding = DataBindingUtil.inflate(inflater,
                R.layout.each_booking_history_item, parent, false)
        return ViewHolder(itemBinding)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The same entry is captured by the click listener below, so later status updates go to
        // the object in the shared list.
        val eachBooking = mUserBookingList!![position]

        holder.binding.txtBookingName.text = mDaewooUser?._User_Name.toString()

        val utilDate: String = Utils.getFormattedDateForUpdatedRefund(eachBooking.booking_date)!!

        // A formatter result of three space-separated parts "A B C" puts "A" in txtDate and "BC",
        // with no separator, in txtMonthYear; fewer than three parts throws an index error.
        val dateArray: List<String> = utilDate.split(" ")

        holder.binding.txtDate.text = dateArray[0]

        holder.binding.txtMonthYear.text = dateArray[1] + dateArray[2]

        val Time = eachBooking.bookm_time
        // bookm_time is read as four digits HHMM, so "1430" becomes "14:30"; a string shorter than
        // four characters throws.
        val hours = Time?.substring(0, 2)
        val minutes = Time?.substring(2, 4)
        val formateTime = """${hours}:${minutes}"""

        holder.binding.txtBookingTime.text = formateTime

        holder.binding.txtBookingNo.text = "Booking No. " + (eachBooking.bookm_bookno)

        holder.binding.txtBusType.text = "Seat Qty: " + (eachBooking.bookm_qty)

        Rout = eachBooking.departure + "-" + eachBooking.arrival

        holder.binding.departureName.text = eachBooking.departure

        holder.binding.arrivalName.text = eachBooking.arrival

        holder.binding.txtSeatNumber.text = (eachBooking.bookm_seats).toString()

        holder.binding.txtTicketFare.text = "Rs. " + eachBooking.bookm_amount

        // An empty status means no request is known yet, so the label invites the user to create
        // one; otherwise the status is shown capitalized.
        if (StringUtils.isEmpty(eachBooking.refundStatus)) {

            holder.binding.txtRefundStatus.text = "Add Refund Request"
            holder.binding.txtRefundStatusDetail.text = ""
            holder.binding.txtRefundStatusDetail.visibility = View.GONE

        } else {

            holder.binding.txtRefundStatus.text = "Refund Status"
            holder.binding.txtRefundStatusDetail.text = DaewooUtils.getCapitalizeWords(eachBooking.refundStatus!!)
            holder.binding.txtRefundStatusDetail.visibility = View.VISIBLE
        }

        // The listener is set again on every bind and uses this bind's position, which
        // notifyItemChanged later uses to redraw the row.
        holder.binding.txtRefundStatus.setOnClickListener {

            val requestNo = eachBooking.bookm_bookno
            val bookingDate = eachBooking.booking_date
            checkRefundStatusWebService(requestNo,bookingDate,eachBooking,position)

        }
    }

    /**
     * Asks the server whether a refund request exists for this booking number and date, and
     * chooses between updating the row and opening the request form.
     */
    private fun checkRefundStatusWebService(bookingNo: String, bookingDate: String, mBookingItem: Travel_list, position: Int) {

        val pDialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = ContextCompat.getColor(context, R.color.colorPrimary)
        pDialog.setTitleText("Please Wait ...")
        // Not cancelable, so it stays until the response or error listener dismisses it.
        pDialog.setCancelable(false)

        val url = "${Config.Base_Url_Phone_API_2}api/refunds/trackBookRequest?requestNo=$bookingNo&date=$bookingDate"

        pDialog.show()

        // GET request returning the refund tracking result as JSON
        class BookingWebservice(url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) :
                JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener)

        val jsonObjectRequest: BookingWebservice = BookingWebservice(url, Response.Listener<JSONObject> { response ->
            try {
                pDialog.dismiss()
                // A missing key makes getBoolean or getString throw; the catch below then only
                // dismisses the dialog, and neither branch runs.
                val status = response.getBoolean("Success")

                if (status) {
                    val valid = response.getBoolean("Valid")
                    val Action_Status = response.getString("Action_Status")
                    val Action_Notes = response.getString("Action_Notes")

                    // Success and Valid both true mean a request exists: its Action_Status becomes
                    // the row's refundStatus, and the rebind switches the label to "Refund
                    // Status".
                    if (valid) {
                        mBookingItem.refundStatus = Action_Status
                        Toast.makeText(context, "A refund request already exist.", Toast.LENGTH_LONG).show()
                        notifyItemChanged(position)
                    } else {
                        // A false Success or a false Valid both lead to the new-request form.
                        createRefundRequest(mBookingItem)
                    }
                } else {
                    createRefundRequest(mBookingItem)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                pDialog.dismiss()
            }
        }, Response.ErrorListener {
            // Network and server errors only close the progress dialog, with no message to the
            // user.
            pDialog.dismiss()
        })

        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Reformats the booking date and turns the HHMM time into "HH:MM" before passing them on;
     * these extra keys are the same ones refundDialog sends to RefundRequest.
     */
    fun createRefundRequest(eachBooking: Travel_list) {
        val departureDate = Utils.getFormattedDateForRefund(eachBooking.booking_date)

        val departureTime = eachBooking.bookm_time
        val hours = departureTime?.substring(0, 2)
        val minutes = departureTime?.substring(2, 4)
        val depart_time = """${hours}:${minutes}"""

        context.startActivity(Intent(context, RefundRequest::class.java).apply {
            putExtra("mobile_no", eachBooking.bookm_phone)
            putExtra("Booking_name", eachBooking.bookm_name)
            putExtra("amount", eachBooking.bookm_amount)
            putExtra("booking_no", eachBooking.bookm_bookno)
            putExtra("depar_date", departureDate)
            putExtra("depar_time", depart_time)
            putExtra("pDeparture", eachBooking.departure)
            putExtra("pArrival", eachBooking.arrival)
            putExtra("pSeats", eachBooking.bookm_seats)
        })
    }

    /**
     * Builds a confirmation dialog for a BookingItem; context must be an AppCompatActivity,
     * because the cast throws otherwise.
     */
    private fun refundDialog(mBookingItem: BookingItem) {
        val inflater = (context as AppCompatActivity).layoutInflater
        val dialogBinding: AskForRefundDialogBinding = AskForRefundDialogBinding.inflate(inflater)
        val builder = Dialog(context, R.style.YourCustomStyle)
        builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before setContentView, which comes
        // below.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This later call replaces the transparent background set two lines above.
        builder.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        builder.setCanceledOnTouchOutside(true)

        builder.setContentView(dialogBinding.root)
        builder.show()

        dialogBinding.btnCancel.setOnClickListener {
            builder.dismiss()
        }

        dialogBinding.btnCloseDialog.setOnClickListener {
            builder.dismiss()
        }

        dialogBinding.btnYes.setOnClickListener {
            builder.dismiss()
            val departureTime = mBookingItem.bookingTime
            val hours = departureTime?.substring(0, 2)
            val minutes = departureTime?.substring(2, 4)
            val depart_time = """${hours}:${minutes}"""

            context.startActivity(Intent(context, RefundRequest::class.java).apply {
                // Prefixing "" makes every extra a String, so a null field arrives as the text
                // "null" rather than as a missing extra.
                putExtra("mobile_no", "" + mBookingItem.bookingPhone)
                // Unlike createRefundRequest, the name sent here is the logged-in user's, not the
                // booking's.
                putExtra("Booking_name", "" + mDaewooUser?._User_Name)
                putExtra("amount", "" + mBookingItem.bookingAmount)
                putExtra("booking_no", "" + mBookingItem.bookingNumber)

                putExtra("depar_date", "" + Utils.getFormattedDateForRefund(mBookingItem.bookingDate))
                putExtra("depar_time", "" + depart_time)
                putExtra("pDeparture", "" + mBookingItem.bookingDeparture)
                putExtra("pArrival", "" + mBookingItem.bookingArrival)

                putExtra("pSeats", "" + mBookingItem.bookingSeats)
            })
        }

        dialogBinding.btnViewTermsConditions.setOnClickListener {

            val modalBottomSheet = ShowRefundTermConditionSheets()
            // Uses the activity's fragment manager, so the sheet is shown by the activity rather
            // than attached to the dialog.
            modalBottomSheet.show((context as AppCompatActivity).supportFragmentManager, "ShowTermConditionSheets")

        }

    }

    override fun getItemCount(): Int {
        // Reads the shared list's current size, so items the caller adds or removes count only
        // after it notifies the adapter.
        return mUserBookingList!!.size
    }
}

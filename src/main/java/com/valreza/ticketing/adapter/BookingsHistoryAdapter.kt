/*
 * Lists the signed-in user's past bookings and lets each one be checked for a refund. Rows show
 * the booking date split into day and month-year, the time as HH:mm, the route, the seats and the
 * fare. When a row has no refund status, it shows a claim label instead. Tapping that label calls
 * checkRefundStatusWebService. A valid answer writes the status into the BookingItem and rebinds
 * that row. Otherwise refundDialog offers to open RefundRequest with the booking's details. The
 * context must be an activity that is both a UserBookingListener and an AppCompatActivity, and
 * rows appear only after setBookingData supplies a list.
 */
package com.valreza.ticketing.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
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
import com.valreza.ticketing.interfaces.UserBookingListener
import com.valreza.ticketing.model.User
import com.valreza.ticketing.responses.BookingItem
import com.valreza.ticketing.sheets.ShowRefundTermConditionSheets
import com.valreza.ticketing.ui.RefundRequest
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import org.json.JSONObject

class BookingsHistoryAdapter ( var context: Context):
    RecyclerView.Adapter<BookingsHistoryAdapter.ViewHolder>() {

    /**
     * This cast runs at construction, so passing a context that is not a UserBookingListener
     * throws a ClassCastException right away.
     */
    private val mClickListener: UserBookingListener =  context as UserBookingListener

    var changedPosition: Int = -1

    private var mUserBookingList: ArrayList<BookingItem>? = ArrayList()

    private var Rout: String? = null

    /**
     * The user is read from shared preferences once. If it is null, the name view shows the text
     * "null", because toString is called on the null result.
     */
    var mDaewooUser: User? = Utils.GET_USER_FROM_SHARED_PREFS(context)

    class ViewHolder(val binding: EachBookingHistoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToParent is false because RecyclerView attaches the row view itself.
        val binding: EachBookingHistoryItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.each_booking_history_item, parent, false
        )


        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list must be non-null here, since setBookingData accepts null.
        val eachBooking = mUserBookingList!![position]
        holder.binding.txtBookingName.text = mDaewooUser?.get_User_Name().toString()
        // Formatted date is "day month year"; the day and the month-year go to separate views
        val formattedDate =  Utils.getFormattedDateForUpdatedRefund(eachBooking.bookingDate)
        // Needs at least three space-separated words or indexing throws; month and year are joined
        // with a space.
        val parts = formattedDate!!.split(" ")
        holder.binding.txtDate.text = parts[0]
        holder.binding.txtMonthYear.text =  parts[1] + " " + parts[2]

        // Booking time comes as "HHmm"
        val mHour = eachBooking.bookingTime?.substring(0, 2)
        // For example, "0930" becomes "09:30". A null time shows "null:null", and a value shorter
        // than four characters throws.
        val mMin = eachBooking.bookingTime?.substring(2, 4)
        val bookingTime = "$mHour:$mMin"
        holder.binding.txtBookingTime.text = bookingTime
        holder.binding.txtBookingNo.text = "Booking No. " + eachBooking.bookingNumber
        Rout = eachBooking.bookingDeparture + "-" + eachBooking.bookingArrival

        holder.binding.departureName.text = eachBooking.bookingDeparture
        holder.binding.arrivalName.text = eachBooking.bookingArrival
        holder.binding.txtSeatNumber.text = eachBooking.bookingSeats.toString()
        holder.binding.txtTicketFare.text = "Rs. " + eachBooking.bookingFare

        holder.binding.txtRefundStatus.setOnClickListener {
             // The listener captures this row's item and its bound position, so a valid result can
             // refresh just this row.
             checkRefundStatusWebService(eachBooking.bookingNumber.toString(),eachBooking.bookingDate.toString(),eachBooking,position)

        }



        // Once a refund check stores a status into the item, the rebind takes the else branch and
        // replaces the clickable label with the status text.
        if (StringUtils.isEmpty(eachBooking.refundStatus)) {
            holder.binding.txtRefundStatus.text = "Claim/Check For Refund"
            holder.binding.txtRefundStatus.visibility = View.VISIBLE
            holder.binding.txtRefundStatusDetail.visibility = View.GONE
            holder.binding.txtRefundTitle.visibility = View.GONE
        } else {
            holder.binding.txtRefundStatus.visibility = View.GONE
            holder.binding.txtRefundStatusDetail.visibility = View.VISIBLE
            holder.binding.txtRefundTitle.visibility = View.VISIBLE
            holder.binding.txtRefundStatusDetail.text = eachBooking.refundStatus
            holder.binding.txtRefundTitle.text = "Refund Status"
        }



    }

    private fun checkRefundStatusWebService(bookingNo: String,bookingDate:String,mBookingItem: BookingItem,position: Int) {
        // The progress dialog cannot be cancelled, so it stays up until the response or error
        // handler dismisses it.
        val mSweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
        mSweetAlertDialog.progressHelper.barColor = ContextCompat.getColor(context, R.color.colorPrimary)
        mSweetAlertDialog.setTitleText("Please Wait ...")
        mSweetAlertDialog.setCancelable(false)


        // The booking number and the raw booking date go into the query string as they are,
        // without URL encoding.
        val mUrl = Config.Base_Url_Phone_API_2 + "api/refunds/trackBookRequest?requestNo=$bookingNo&date=$bookingDate"

        mSweetAlertDialog.show()


        val mRequest = object : JsonObjectRequest(Request.Method.GET, mUrl, null, Response.Listener<JSONObject> { response ->

            try {
                // The dialog is dismissed before parsing so it closes even when a JSONException is
                // thrown, and the catch block dismisses it again.
                mSweetAlertDialog.dismiss()
                val mSuccess = response.getBoolean("Success")
                if (mSuccess) {
                    // Valid, Action_Status and Action_Notes must all be present. A missing key
                    // throws before any UI change, and the catch only prints the trace.
                    val mValid = response.getBoolean("Valid")
                    val mAction_Status = response.getString("Action_Status")
                    val mAction_Notes = response.getString("Action_Notes")

                    if (mValid) {
                        // This mutates the item inside mUserBookingList itself, so
                        // notifyItemChanged rebinds the row with the new status.
                        mBookingItem.refundStatus = mAction_Status
                        notifyItemChanged(position)


                    } else {
                        // Both an invalid result and Success=false lead to the same dialog and
                        // toast.
                        refundDialog(mBookingItem)
                        Toast.makeText(
                            context,"Refund request not found.",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } else {
                    refundDialog(mBookingItem)
                    Toast.makeText(context,"Refund request not found.",Toast.LENGTH_LONG).show()
                }


            } catch (e: Exception) {
                e.printStackTrace()
                mSweetAlertDialog.dismiss()
            }


        }, Response.ErrorListener { error ->

            mSweetAlertDialog.dismiss()
            // Any Volley error, including a timeout after the retries run out, shows the
            // slow-internet message.
            Utils.TOAST_ERROR_RESPONSE(context, "" + context.resources.getString(R.string.slow_internet))

        }) {}

        // Each attempt waits 20 seconds, with Volley's default retry count and backoff multiplier.
        mRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        AppController.getInstance().addToRequestQueue(mRequest)

    }

    private fun refundDialog(mBookingItem : BookingItem) {

        // Like the terms sheet below, this assumes the context is an AppCompatActivity.
        val inflater = (context as AppCompatActivity).layoutInflater
        val binding = AskForRefundDialogBinding.inflate(inflater)
        val dialog = Dialog(context, R.style.YourCustomStyle)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This call replaces the transparent background set just above, so the drop-shadow colour
        // is the one that shows.
        dialog.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow);
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(binding.root)

        dialog.show()

        binding.btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        binding.btnCloseDialog.setOnClickListener {
            dialog.dismiss()
        }

        binding.btnYes.setOnClickListener {
            dialog.dismiss()
            // Same HHmm-to-HH:mm split as in onBindViewHolder.
            val mHour = mBookingItem.bookingTime?.substring(0, 2)
            val mMin = mBookingItem.bookingTime?.substring(2, 4)
            val departureTime = "$mHour:$mMin"

            val intent = Intent(context, RefundRequest::class.java)
            // Prefixing "" turns every extra into a String, so a null field is sent as "null".
            intent.putExtra("mobile_no", "" + mBookingItem.bookingPhone)
            intent.putExtra("Booking_name", "" + mDaewooUser?.get_User_Name())
            intent.putExtra("amount", "" + mBookingItem.bookingAmount)
            intent.putExtra("booking_no", "" + mBookingItem.bookingNumber)
            // The departure date uses getFormattedDateForRefund, a different formatter from the
            // one used for the row display.
            intent.putExtra("depar_date", "" + Utils.getFormattedDateForRefund(mBookingItem.bookingDate))
            intent.putExtra("depar_time", "" + departureTime)
            intent.putExtra("pDeparture", "" + mBookingItem.bookingDeparture)
            intent.putExtra("pArrival", "" + mBookingItem.bookingArrival)
            intent.putExtra("pSeats", "" + mBookingItem.bookingSeats)
            context.startActivity(intent)
        }

        binding.btnViewTermsConditions.setOnClickListener {

            // A new sheet is created on each tap, tagged "ShowTermConditionSheets".
            val showTermConSheet = ShowRefundTermConditionSheets()
            showTermConSheet.show(
                (context as AppCompatActivity).supportFragmentManager,
                "ShowTermConditionSheets"
            )
        }


    }




    override fun getItemCount(): Int {
        return mUserBookingList!!.size
    }

    fun setBookingData(userBooking: ArrayList<BookingItem>?) {
        try {

            // The caller's list is kept by reference, so refund statuses written by this adapter
            // also show up in the caller's list. The whole list is redrawn.
            mUserBookingList = userBooking
            notifyDataSetChanged()

        } catch (e: Exception) {
            Log.e("setTicketData", "setTicketData: $e")
        }
    }
}

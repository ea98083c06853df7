/*
 * Looks up a cargo consignment on a remote tracking service and opens Cargo_Track_Activity with
 * the results. The three radio buttons choose how the entered number is read and set
 * consignmentType. The track button checks for a connection and for input, then
 * trackConsignmentByManualNo queues a Volley GET and cancelWebService starts a 60-second watchdog.
 * The request listeners and the watchdog share isResponseAvailable and pDialog. The parsed data is
 * handed to the next screen through the static lists on Utils2, and the intent extras say which of
 * those lists hold entries.
 */
package com.valreza.ticketing.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.Utils2
import com.valreza.ticketing.databinding.CargoTrackingLayoutBinding
import com.valreza.ticketing.model.Consignment_Info
import com.valreza.ticketing.model.ItemDetails_Info
import com.valreza.ticketing.model.TrackInfo
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils

import me.drakeet.materialdialog.MaterialDialog

import org.json.JSONException
import org.json.JSONObject

class CargoActivity : AppCompatActivity() {

    lateinit var binding: CargoTrackingLayoutBinding
    /**
     * Set to false when a request is queued and to true by either response listener. The watchdog
     * in cancelWebService reads it to decide whether to cancel the request.
     */
    private var isResponseAvailable: Boolean = false
    private var pDialog: SweetAlertDialog? = null
    private var mConsignmentNo: String? = null
    /**
     * Sent as ConType: "1" for consignment number, "2" for barcode, "3" for manual number. It
     * starts at "1", the consignment option.
     */
    private var consignmentType = "1"

    private var mTrackCargoWebService: JsonObjectRequest? = null
    private var mConsignmentInfoList = ArrayList<Consignment_Info>()
    private var mItemDetailsList = ArrayList<ItemDetails_Info>()
    private var mCargoTrackingList = ArrayList<TrackInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CargoTrackingLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Sweet Alert Progressdialog
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        //Radio button
        binding.btnConsignmentRadio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                consignmentType = "1"
                binding.consignmentNoTv.text = "Enter Consignment No."
                binding.edtConsignmentNo.setText("")
                binding.btnBarcodeRadio.isChecked = false
                binding.btnManualRadio.isChecked = false
            }
        }
        binding.btnBarcodeRadio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                binding.consignmentNoTv.text = "Enter Barcode No."
                binding.edtConsignmentNo.setText("")
                consignmentType = "2"
                binding.btnConsignmentRadio.isChecked = false
                binding.btnManualRadio.isChecked = false
            }
        }
        binding.btnManualRadio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                binding.consignmentNoTv.text = "Enter Manual No."
                consignmentType = "3"
                binding.edtConsignmentNo.setText("")
                binding.btnBarcodeRadio.isChecked = false
                binding.btnConsignmentRadio.isChecked = false
            }
        }


        //For track now button
        binding.btnTrackNow.setOnClickListener {
            // The field is cleared first, so a number from an earlier search is not kept when
            // there is no connection.
            mConsignmentNo = ""
            if (Utils.DETECT_INTERNET_CONNECTION(this)) {
                // Joining with "" turns the field's Editable into a String before it is checked
                // and sent.
                mConsignmentNo = "" + binding.edtConsignmentNo.text
                if (StringUtils.isEmpty(mConsignmentNo)) {
                    Toast.makeText(
                        this,
                        "Enter Consignment number or Barcode number or Manual No.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The request is queued before the watchdog is posted, so the 60-second window
                    // starts after the request is already in the queue.
                    trackConsignmentByManualNo()
                    cancelWebService()
                }
            } else {
                Toast.makeText(this, "No internet.", Toast.LENGTH_SHORT).show()
            }


        }

    }

    private fun trackConsignmentByManualNo() {
        // The consignment list and the shared Utils2 lists are reset before every search, so
        // results from an earlier search cannot reach the next screen. mItemDetailsList is cleared
        // later, in the success handler.
        mConsignmentInfoList = ArrayList()
        Utils2.infos.clear()
        Utils2.TrackingTableList = ArrayList()
        Utils2.ActivityTableList = ArrayList()
        // Example: number "AB 12" with the barcode option gives a query ending
        // "&ConsignmentNumber=AB%2012&ConType=2". Uri.encode escapes the space and any other
        // reserved characters.
        val url = StringBuilder(Config.CARGO_TRACKING_URL)
            .append("?API_Key=YOUR_API_KEY")
            .append("&ConsignmentNumber=")
            .append(Uri.encode(mConsignmentNo))
            .append("&ConType=")
            .append(consignmentType)
            .toString()
        isResponseAvailable = false
        // pDialog was made non-cancelable in onCreate, so it stays on screen until a listener or
        // the watchdog dismisses it.
        pDialog?.show()
        val successListener: Response.Listener<JSONObject> = Response.Listener<JSONObject> { response ->
            try {
                // getBoolean throws JSONException if "Success" is missing or is not a boolean,
                // which sends control to the catch block.
                val success = response.getBoolean("Success")
                if (success) {
                    val trackingHistory = response.getJSONObject("TrackingHistory")
                    //Master information
                    val MaterInformation = trackingHistory.getJSONObject("MaterInformation")
                    val ConsignmentNumber: String?
                    val BookingDateTime: String?
                    val SenderName: String?
                    val ReceiverName: String?
                    val SourceTerminal: String?
                    val DestinationTerminal: String?
                    val CustomerGroup: String?

                    if (MaterInformation.length() > 0) {
                        ConsignmentNumber = MaterInformation.getString("ConsignmentNumber")
                        BookingDateTime = MaterInformation.getString("BookingDateTime")
                        SenderName = MaterInformation.getString("SenderName")
                        ReceiverName = MaterInformation.getString("ReceiverName")
                        SourceTerminal = MaterInformation.getString("SourceTerminal")
                        DestinationTerminal = MaterInformation.getString("DestinationTerminal")
                        CustomerGroup = MaterInformation.getString("CustomerGroup")
                    } else {
                        ConsignmentNumber = null
                        BookingDateTime = null
                        SenderName = null
                        ReceiverName = null
                        SourceTerminal = null
                        DestinationTerminal = null
                        CustomerGroup = null
                    }
                    //Adding data of consignment info list
                    val mInformation = Consignment_Info()
                    mInformation.consignmentNumber = ConsignmentNumber
                    mInformation.bookingDateTime = BookingDateTime
                    mInformation.senderName = SenderName
                    // The destination is stored as arrival_terminal, and the source is stored
                    // twice, as sourceTerminal and as depart_terminal.
                    mInformation.arrival_terminal = DestinationTerminal
                    mInformation.receiverName = ReceiverName
                    mInformation.sourceTerminal = SourceTerminal
                    mInformation.depart_terminal = SourceTerminal
                    mInformation.customerGroup = CustomerGroup
                    mConsignmentInfoList.add(mInformation)

                    //    Getting Parcel details Table
                    val TrackingTableList = trackingHistory.getJSONArray("TrackingTableList")
                    // mItemDetailsList is not reset at the start of the search, so it is cleared
                    // here to keep items from earlier searches from adding up.
                    mItemDetailsList.clear()
                    if (TrackingTableList.length() > 0) {
                        for (i in 0 until TrackingTableList.length()) {
                            val track_table = TrackingTableList.getJSONObject(i)
                            val mItemDetails = ItemDetails_Info()
                            val BarcodeNo = track_table.getString("BarcodeNo")
                            val Item = track_table.getString("Item")
                            val Packing = track_table.getString("Packing")
                            val Quantity = track_table.getString("Quantity")
                            val Unit = track_table.getString("Unit")
                            val Weight = track_table.getString("Weight")
                            mItemDetails.bar_code = BarcodeNo
                            mItemDetails.item_name = Item
                            mItemDetails.packing_name = Packing
                            mItemDetails.quantity = Quantity
                            mItemDetails.unit = Unit
                            mItemDetails.weight = Weight
                            mItemDetailsList.add(mItemDetails)
                        }
                    }
                    //Getting Tracking Table
                    val ActivityTableList = trackingHistory.getJSONArray("ActivityTableList")
                    // Activity rows are written straight into the shared Utils2 list, while item
                    // details are first built in a local list and shared only when there are any.
                    Utils2.ActivityTableList.clear()
                    if (ActivityTableList.length() > 0) {
                        for (i in 0 until ActivityTableList.length()) {
                            val activityTable = ActivityTableList.getJSONObject(i)
                            val BarcodeNo = activityTable.getString("BarcodeNo")
                            val ActivityDate = activityTable.getString("ActivityDateTime")
                            val ActivityStatus = activityTable.getString("ActivityStatus")
                            val item = TrackInfo(BarcodeNo, ActivityDate, ActivityStatus)
                            Utils2.ActivityTableList.add(item)
                        }
                    }
                    // This is true on every successful parse, because the list was reset at the
                    // start and exactly one entry was added above.
                    if (mConsignmentInfoList.size > 0) {
                        val intent = Intent(this@CargoActivity, Cargo_Track_Activity::class.java)
                        // Utils2 now refers to this activity's own list objects, not to copies.
                        // When there are no items, TrackingTableList remains the empty list set at
                        // the start of the search.
                        Utils2.infos = mConsignmentInfoList
                        intent.putExtra("consignment_number", ConsignmentNumber)
                        intent.putExtra("web_track_number", "")
                        if (mItemDetailsList.size > 0) {
                            Utils2.TrackingTableList = mItemDetailsList
                            // The flags are "1" when the matching list has entries and "2" when it
                            // is empty.
                            intent.putExtra("item_detail", "1")
                        } else {
                            intent.putExtra("item_detail", "2")
                        }
                        if (Utils2.ActivityTableList.size > 0) {
                            intent.putExtra("track_info", "1")
                        } else {
                            intent.putExtra("track_info", "2")
                        }
                        startActivity(intent)
                    }
                    pDialog!!.dismiss()
                    isResponseAvailable = true
                } else {
                    pDialog!!.dismiss()
                   // A response with Success false opens the invalid-number warning instead of the
                   // result screen.
                   mShowDialog(this)
                    isResponseAvailable = true
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                pDialog!!.dismiss()
                isResponseAvailable = true
                Log.e("Bus Travel App", "eror is$e")
                Toast.makeText(this, "Unable to track. Please try again", Toast.LENGTH_SHORT).show()
            }
        }
        val errorListener: Response.ErrorListener = Response.ErrorListener { e ->
            pDialog!!.dismiss()
            isResponseAvailable = true
            // A timeout is detected from the text of the error. On a timeout the user sees two
            // toasts, the slow-internet message first and then the general failure message.
            if (e.toString().contains("TimeoutError")) {
                Toast.makeText(this, "You might have slow internet. Please try again", Toast.LENGTH_SHORT).show()
            }
            Toast.makeText(this, "Unable to track. Please try again", Toast.LENGTH_SHORT).show()
        }
        mTrackCargoWebService = object : JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {}
        // The first attempt waits 87500 ms, with Volley's default retry count and backoff
        // multiplier. The 60000 ms watchdog can therefore cancel the request before that first
        // timeout is reached.
        mTrackCargoWebService!!.setRetryPolicy(DefaultRetryPolicy(87500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(mTrackCargoWebService)
    }

    private fun cancelWebService() {
        // Cancel the request if no response arrived within 60 seconds
        Handler().postDelayed({
            if (!isResponseAvailable) {
                if (mTrackCargoWebService != null) {
                    mTrackCargoWebService!!.cancel()
                }
                Toast.makeText(this, "You might have slow internet. Please try again", Toast.LENGTH_SHORT).show()
                pDialog!!.dismiss()
            }
        }, 60000)
    }


    /**
     * Used only when the service answers with Success false. The OK button just closes the dialog
     * and leaves the entered number in place.
     */
    fun mShowDialog(context: Context) {
        val dialog = MaterialDialog(context)
        dialog.setTitle("Warning")
        dialog.setMessage("The consignment # or BarCode seems to be invalid. Please re-check and try again.")
        dialog.setPositiveButton("OK") {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}

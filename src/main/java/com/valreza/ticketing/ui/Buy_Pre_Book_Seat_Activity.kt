/*
 * Looks up an existing pre-booking from a booking number and phone number and, when the booking
 * can still be paid, hands its details to Buy_Ticket_Confirmation_Activity. Control runs from the
 * Buy Now button through buyNowClicked, which validates the input, into
 * Check_Code_And_Cell_Number, which sends a Volley GET request. Its response listener parses the
 * booking row, seats, add-ons and optional fare data into this activity's fields and into
 * AppController's shared add-on and terminal fields, then calls
 * call_Buy_Ticket_Confirmation_Activity. That method packs everything into Intent extras, starts
 * the next screen and finishes this one.
 */
package com.valreza.ticketing.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.BuyPreBookSeatLayoutBinding
import com.valreza.ticketing.model.Seat_Info
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the entered values, the request objects and the parsed booking state between the button
 * click, the asynchronous Volley response and the launch of the confirmation screen.
 */
class Buy_Pre_Book_Seat_Activity : AppCompatActivity() {
    private lateinit var binding: BuyPreBookSeatLayoutBinding

    /**
     * Rebuilt from the Seats array on every successful response and passed to the confirmation
     * screen as the parcelable list "bookinginfo".
     */
    private var seatlist: ArrayList<Seat_Info>? = null
    private var _Booking_Number: String? = null
    private var _Phone_No: String? = null
    private var _Email: String? = null

    var _Check_Code_Cell_Number_Url: String? = null
    private var _Check_Code_Cell_Number_Webservice: JsonObjectRequest? = null
    private var _Get_Info_Webservice: JsonObjectRequest? = null
    var _Get_User_Info_Url: String? = null
    var inputFormat: SimpleDateFormat? = null
    var outputForamt: SimpleDateFormat? = null
    var str: String? = null
    var Info: String? = null
    /**
     * Copied from the first booking row's ADDON_ALLOWED flag, the same value that is written to
     * AppController.BoxAllowed before the seats are parsed.
     */
    private var ADDON_ALLOWED = false

    private var Date_match: String? = null
    var pDialog: SweetAlertDialog? = null
    private var schedule = 0
    private var guest_or_member = 0
    @get:JvmName("getUser_2")
    var user: User? = null
    /**
     * Both values come from the optional _FareCalulation block of the last response and are
     * forwarded as strings, so the next screen receives "true" or "false" and an amount or an
     * empty string.
     */
    var isDbdDiscount: Boolean = false
    var dbdFareAmount: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BuyPreBookSeatLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Each launch starts from these add-on defaults. A lookup overwrites them only when the
        // response has a booking row (BoxAllowed) or Addon entries (BoxCode, BoxPrice); otherwise
        // the defaults are what later screens read.
        AppController.BoxPrice = "0"
        AppController.BoxAllowed = false
        AppController.BoxCode = "9"

        // One progress dialog is created here and reused for the lookup. It cannot be cancelled,
        // so only the response or error paths close it.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog!!.setTitleText("Please Wait ...")
        pDialog!!.setCancelable(false)

        // Both extras fall back to 0 when the launching Intent does not carry them.
        schedule = intent.getIntExtra("value", 0)
        guest_or_member = intent.getIntExtra("guest", 0)

        binding.btnBack.setOnClickListener { onBackPressed() }
        // The same handler is attached again by validateInputField, so the button calls
        // buyNowClicked whatever colour it currently shows.
        binding.btnBuyNow.setOnClickListener { buyNowClicked() }

        initializeUI()
    }

    /**
     * Attaches a watcher to each input field. On every edit the watcher clears that field's error
     * and re-runs validateInputField, so the button colour follows the current contents.
     */
    fun initializeUI() {
        binding.edtBookingNoLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps focus on the field being edited, then clears the error that buyNowClicked
                // may have set on it.
                binding.edtBookingNoLayout.editText?.requestFocus()
                binding.edtBookingNoLayout.error = null
                // When the layout has exactly two children, the second one is hidden so no stale
                // error space stays after the error text is cleared.
                if (binding.edtBookingNoLayout.childCount == 2) binding.edtBookingNoLayout.getChildAt(
                    1
                ).visibility = View.GONE
                // Validate input field
                validateInputField()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.edtMobileNoLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Mirrors the booking-number watcher for the mobile field: refocus, clear the error,
            // hide the second child and re-check both fields.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.edtMobileNoLayout.editText?.requestFocus()
                binding.edtMobileNoLayout.error = null
                if (binding.edtMobileNoLayout.childCount == 2) binding.edtMobileNoLayout.getChildAt(
                    1
                ).visibility = View.GONE
                // Validate input field
                validateInputField()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Only recolours the button: colorPrimary when both fields are non-empty and grey otherwise.
     * It does not disable the button, so the length checks are left to buyNowClicked.
     */
    private fun validateInputField() {
        _Booking_Number = binding.edtBookingNoLayout.editText?.text.toString()
        _Phone_No = binding.edtMobileNoLayout.editText?.text.toString()
        if (!StringUtils.isEmpty(_Booking_Number) && !StringUtils.isEmpty(_Phone_No)) {
            binding.btnBuyNow.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
        } else {
            binding.btnBuyNow.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.grey
                )
            )
        }
        // Reassigns the same click handler on every keystroke; the button still performs a single
        // buyNowClicked per tap.
        binding.btnBuyNow.setOnClickListener {
            buyNowClicked()
        }
    }

    /**
     * Runs only when Utils reports a connection. The checks run in order and stop at the first
     * failure, so at most one field shows an error and focus moves to it. The request is sent only
     * when every check passes.
     */
    fun buyNowClicked() {
        if (Utils.DETECT_INTERNET_CONNECTION(this)) {
            _Booking_Number = binding.edtBookingNo.text.toString()
            _Phone_No = binding.edtMobileNumber.text.toString()
            if (StringUtils.isEmpty(_Booking_Number)) {
                binding.edtBookingNoLayout.error =
                    "" + resources.getString(R.string.enter_booking_number)
                if (binding.edtBookingNoLayout.editText != null) binding.edtBookingNoLayout.editText!!.requestFocus()
            } else if (_Booking_Number!!.length > 15) {
                binding.edtBookingNoLayout.error =
                    "" + resources.getString(R.string.enter_booking_number_incorrect)
                if (binding.edtBookingNoLayout.editText != null) binding.edtBookingNoLayout.editText!!.requestFocus()
            } else if (StringUtils.isEmpty(_Phone_No)) {
                binding.edtMobileNoLayout.error =
                    "" + resources.getString(R.string.enter_mobile)
                if (binding.edtMobileNoLayout.editText != null) binding.edtMobileNoLayout.editText!!.requestFocus()
            } else if (_Phone_No!!.length < 11 || _Phone_No!!.length > 13) {
                binding.edtMobileNoLayout.error =
                    "" + resources.getString(R.string.enter_mobile_number_incorrect)
                if (binding.edtMobileNoLayout.editText != null) binding.edtMobileNoLayout.editText!!.requestFocus()
            } else {
                Check_Code_And_Cell_Number(_Booking_Number!!, _Phone_No!!)
            }
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(
                this,
                "" + resources.getString(R.string.no_internet_connection)
            )
        }
    }

    /**
     * Builds the lookup URL, shows the progress dialog and queues a GET request. Everything after
     * that happens asynchronously in the listeners, which update shared state and either show a
     * toast or open the confirmation screen.
     */
    private fun Check_Code_And_Cell_Number(_Booking_Number: String, _Phone_No: String) {
        // Uri.encode escapes characters such as spaces or '&' in the user's input, so they cannot
        // break the query string or add parameters to it.
        _Check_Code_Cell_Number_Url =
            Config.Base_Url_Phone_API_2 + "api/booking/getPreBookingInfo?bookingNo=" +
                    Uri.encode(_Booking_Number) + "&bookPhoneNumber=" + Uri.encode(_Phone_No)

        val map: MutableMap<String, String> = HashMap()
        user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        map["user_id"] = user?.getPD_Number().toString()
        map["user_type"] = user?.getUSER_TYPE().toString()
        // The stored user's email is kept in _Email and read back inside the response listener
        // when the confirmation call is built.
        _Email = user?.get_User_Email()

        // Shown before the request is queued; every branch of both listeners that finishes
        // handling the response calls dismiss on it.
        pDialog!!.show()
        _Check_Code_Cell_Number_Webservice = object : JsonObjectRequest(
            Method.GET, _Check_Code_Cell_Number_Url, null,
            Response.Listener { response: JSONObject ->
                try {
                    // getBoolean throws JSONException when Success is missing or not a boolean;
                    // the outer catch then closes the dialog without showing a toast.
                    val Success = response.getBoolean("Success")
                    if (Success) {
                        // Data, Seats and Addon are required arrays. If any of them is absent,
                        // getJSONArray throws before any state below is changed.
                        val bookingData = response.getJSONArray("Data")
                        val seats = response.getJSONArray("Seats")
                        val addon = response.getJSONArray("Addon")


                        // The fare calculation block is optional. If it or its Data is missing,
                        // isDbdDiscount and dbdFareAmount stay false and "", whatever an earlier
                        // lookup set.
                        isDbdDiscount = false
                        dbdFareAmount = ""
                        val farecalculation =
                            if (response.has("_FareCalulation")) response.getJSONObject("_FareCalulation") else null
                        val data =
                            if (farecalculation != null && farecalculation.has("Data")) farecalculation.optJSONObject(
                                "Data"
                            ) else null

                        if (data != null) {
                            if (data.has("IsDBDApplicable")) {
                                isDbdDiscount = data.optBoolean("IsDBDApplicable")
                            }
                            if (data.has("ActualAmount")) {
                                dbdFareAmount = data.optString("ActualAmount")
                            }
                        }


                        // Both lists are replaced rather than cleared, so seats and add-ons from
                        // an earlier lookup in this session do not carry over.
                        seatlist = ArrayList()
                        AppController.addonArrayList = ArrayList()
                        var Check_Pre_Booking_ID: JSONObject? = null
                        // BoxAllowed must be set before the seat loop, because every Seat_Info
                        // copies its current value. With an empty Data array, the seats keep
                        // whatever BoxAllowed held before.
                        if (bookingData.length() > 0) {
                            Check_Pre_Booking_ID = bookingData.getJSONObject(0)
                            AppController.BoxAllowed = Check_Pre_Booking_ID.getBoolean("ADDON_ALLOWED")
                        }
                        if (seats.length() > 0) {
                            // Each seat object must have seatNo, seatGender, addOnQty and
                            // addOnPrice as strings. Otherwise getString throws and the whole
                            // response is dropped through the outer catch.
                            for (i in 0 until seats.length()) {
                                val seatno = seats.getJSONObject(i).getString("seatNo")
                                val seatgender = seats.getJSONObject(i).getString("seatGender")
                                val seataddonqty = seats.getJSONObject(i).getString("addOnQty")
                                val seataddonprice = seats.getJSONObject(i).getString("addOnPrice")
                                seatlist!!.add(
                                    Seat_Info(
                                        seatno, seatgender, seataddonqty,
                                        seataddonprice, AppController.BoxAllowed
                                    )
                                )
                            }
                        }
                        // Each entry overwrites the previous one, so only the last Addon entry's
                        // code and value remain. With two entries, the second entry's ADDON_CODE
                        // and ADDON_VALUE are kept.
                        if (addon.length() > 0) {
                            for (i in 0 until addon.length()) {
                                AppController.BoxCode = addon.getJSONObject(i).getString("ADDON_CODE")
                                AppController.BoxPrice =
                                    addon.getJSONObject(i).getString("ADDON_VALUE")
                            }
                        }
                        if (bookingData.length() > 0) {
                            // The non-null assertion holds because this block has the same
                            // bookingData.length() > 0 condition that assigned
                            // Check_Pre_Booking_ID above.
                            val BOOKM_ISSUED = Check_Pre_Booking_ID!!.getString("BOOKM_ISSUED")
                            val BOOKM_NAME =
                                Check_Pre_Booking_ID.getString("BOOKM_NAME")
                            val estimated_time =
                                Check_Pre_Booking_ID.getString("ETA")

                            val BOOKD_CANCEL_YN =
                                Check_Pre_Booking_ID.getString("BOOKD_CANCEL_YN")
                            // Terminal and code are stored in AppController before the issued and
                            // cancelled checks, so they are updated even when the booking is then
                            // rejected.
                            AppController.BOOKM_TERMINAL =
                                Check_Pre_Booking_ID.getString("BOOKM_TERMINAL")
                            AppController.BOOKM_CODE =
                                Check_Pre_Booking_ID.getString("BOOKM_CODE")
                            val isDynamicDiscount =
                                Check_Pre_Booking_ID.getBoolean("IS_DYN_DISCOUNT")
                            ADDON_ALLOWED = Check_Pre_Booking_ID.getBoolean("ADDON_ALLOWED")

                            // Stays empty unless IS_DYN_DISCOUNT is true;
                            // call_Buy_Ticket_Confirmation_Activity turns the non-discount case
                            // into "0".
                            var discountedPrice = ""
                            if (isDynamicDiscount) {
                                discountedPrice =
                                    Check_Pre_Booking_ID.getString("DYN_DISCOUNT_AMOUNT")
                            }

                            // Only the values "Y" and "N" of BOOKM_ISSUED are handled. "Y" means
                            // the ticket has already been bought.
                            if (BOOKM_ISSUED == "Y") {
                                // Ticket already purchased
                                pDialog!!.dismiss()
                                Utils.TOAST_ERROR_RESPONSE(
                                    this,
                                    "" + resources.getString(R.string.already_purches)
                                )
                            } else if (BOOKM_ISSUED == "N") {
                                // Any cancel flag other than exactly "N" counts as cancelled,
                                // including an empty string or a lowercase "n".
                                if (BOOKD_CANCEL_YN != "N") {
                                    // Ticket has been cancelled
                                    pDialog!!.dismiss()
                                    Utils.TOAST_ERROR_RESPONSE(
                                        this,
                                        "" + resources.getString(R.string.cancel_ticket)
                                    )
                                } else {
                                    val full_departure_name =
                                        Check_Pre_Booking_ID.getString("DEPARTURETERMINAL")
                                    val shotdepartureterminal_nam =
                                        Check_Pre_Booking_ID.getString("DEPARTURETERMINAL_ALIAS")
                                    val full_arrival_name =
                                        Check_Pre_Booking_ID.getString("ARRIVALTERMINAL")
                                    val shotarrivalterminal_nam =
                                        Check_Pre_Booking_ID.getString("ARRIVALTERMINAL_ALIAS")
                                    val departure_time =
                                        Check_Pre_Booking_ID.getString("BOOKM_TIME")
                                    val arrival_time =
                                        Check_Pre_Booking_ID.getString("BOOKM_TIME")
                                    val BOOKM_PAYTIME =
                                        Check_Pre_Booking_ID.getString("BOOKM_PAYTIME")
                                    val totalfare =
                                        Check_Pre_Booking_ID.getString("BOOKM_SET_AMOUNT")
                                    val date =
                                        Check_Pre_Booking_ID.getString("BOOKDT")
                                    val BOOKM_SET_SEATS =
                                        Check_Pre_Booking_ID.getString("BOOKM_SET_SEATS")
                                    val seatsArrayQty =
                                        Check_Pre_Booking_ID.getInt("BOOKM_SET_QTY")
                                    val bookingName =
                                        Check_Pre_Booking_ID.getString("BOOKM_NAME")
                                    val BOOKM_DATE =
                                        Check_Pre_Booking_ID.getString("BOOKM_DATE")
                                    val BOOKM_CODE =
                                        Check_Pre_Booking_ID.getString("BOOKM_CODE")

                                    val MSG = Check_Pre_Booking_ID.getString("MSG")
                                    // BOOKM_TIME comes as "HHmm"
                                    val hoursDep = departure_time.substring(0, 2)
                                    val minutesDep = departure_time.substring(2, 4)
                                    // For example, a BOOKM_TIME of "0930" gives hoursDep "09",
                                    // minutesDep "30" and _Departure_Time "09:30".
                                    val _Departure_Time = "$hoursDep:$minutesDep"
                                    val email = _Email.toString()
                                    try {
                                        // Arguments are positional and follow the parameter order
                                        // of call_Buy_Ticket_Confirmation_Activity. "Nil" fills
                                        // the arrival-time slot and the empty string fills
                                        // member_or_guest, which sends the email through the
                                        // member branch.
                                        call_Buy_Ticket_Confirmation_Activity(
                                            full_departure_name,
                                            full_arrival_name,
                                            _Departure_Time,
                                            "Nil",
                                            BOOKM_CODE,
                                            totalfare,
                                            date,
                                            BOOKM_SET_SEATS,
                                            bookingName,
                                            _Phone_No,
                                            _Booking_Number,
                                            email,
                                            "",
                                            seatsArrayQty,
                                            BOOKM_DATE,
                                            shotdepartureterminal_nam,
                                            shotarrivalterminal_nam,
                                            MSG,
                                            isDynamicDiscount,
                                            discountedPrice,
                                            estimated_time

                                        )
                                        pDialog!!.dismiss()
                                    } catch (e: JSONException) {
                                        pDialog!!.dismiss()
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else {
                            // A successful response with an empty Data array is treated as an
                            // unknown booking.
                            pDialog!!.dismiss()
                            Utils.TOAST_ERROR_RESPONSE(
                                this,
                                "" + resources.getString(R.string.invaild)
                            )
                        }
                    } else {
                        // Success false means the server did not accept the booking number and
                        // phone pair, and the code_cell message is shown.
                        pDialog!!.dismiss()
                        Utils.TOAST_ERROR_RESPONSE(
                            this,
                            "" + resources.getString(R.string.code_cell)
                        )
                    }
                } catch (e: JSONException) {
                    // Any missing or mistyped field in the response ends here. The dialog closes
                    // and the trace is printed, but the user sees no message.
                    pDialog!!.dismiss()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                pDialog!!.dismiss()
                if (error.toString().contains("TimeoutError")) {
                    Utils.TOAST_ERROR_RESPONSE(
                        this, ""
                                + resources.getString(R.string.slow_internet)
                    )
                } else {
                    Utils.TOAST_ERROR_RESPONSE(
                        this,
                        "" + resources.getString(R.string.slow_internet)
                    )
                }
            }
        ) {
            // Volley calls this when it builds the request. The user is reloaded from shared
            // preferences at that moment, and its PD number and user type are sent as the user_id
            // and user_type headers.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                user = Utils.GET_USER_FROM_SHARED_PREFS(this@Buy_Pre_Book_Seat_Activity)
                headers["user_id"] = user?.getPD_Number().toString()
                headers["user_type"] = user?.getUSER_TYPE().toString()
                return headers
            }
        }
        // Each attempt waits up to 25000 ms. The retry count and backoff multiplier are Volley's
        // defaults, so a retry can wait longer than the first attempt.
        _Check_Code_Cell_Number_Webservice!!.retryPolicy = DefaultRetryPolicy(
            25000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The request goes onto the app-wide queue held by AppController; its listeners run on the
        // main thread afterwards.
        AppController.getInstance().addToRequestQueue(_Check_Code_Cell_Number_Webservice)
    }


    /**
     * Copies the parsed booking into Intent extras under fixed keys that the confirmation screen
     * reads. It then starts that screen and finishes this one, so Back from the confirmation
     * screen does not return here.
     */
    private fun call_Buy_Ticket_Confirmation_Activity(
        depert_nam: String,
        arrival_nam: String,
        depart_tim: String,
        arrival_tim: String,
        book_code: String,
        total_fare: String,
        date: String,
        seats: String,
        username: String,
        cell_no: String,
        book_no: String,
        email: String,
        member_or_guest: String,
        quantity: Int,
        datMatch: String,
        shortDepar: String?,
        shortArrival: String?,
        info: String?,
        isDynamicDiscount: Boolean,
        discountedPrice: String,
        estimated_time: String?
    ) {
        val intent = Intent(
            this@Buy_Pre_Book_Seat_Activity,
            Buy_Ticket_Confirmation_Activity::class.java
        )
        intent.putExtra("bookcode", book_code)
        intent.putExtra("bookno", book_no)
        intent.putExtra("full_departure_name", depert_nam)
        intent.putExtra("full_arrival_name", arrival_nam)
        intent.putExtra("totalfare", total_fare)
        intent.putExtra("departure_time", depart_tim)
        intent.putExtra("arrival_time", arrival_tim)
        intent.putExtra("date", date)
        intent.putExtra("seats", seats)
        intent.putExtra("seats_size", quantity)

        // Handle Discountd Price
        if (isDynamicDiscount) {
            intent.putExtra("discountedPrice", "" + discountedPrice)
        } else {
            intent.putExtra("discountedPrice", "0")
        }

        intent.putExtra("dat_match", datMatch)
        intent.putExtra("shortDepar", shortDepar)
        intent.putExtra("shortArrival", shortArrival)
        intent.putExtra("info", info)
        intent.putExtra("eta", estimated_time)
        val bnd = Bundle()
        // The seat list built in the response listener travels as the parcelable list
        // "bookinginfo"; Seat_Info must therefore be Parcelable.
        bnd.putParcelableArrayList("bookinginfo", seatlist)
        intent.putExtras(bnd)
        if (member_or_guest == "guest") {
            intent.putExtra("user_name", username)
            intent.putExtra("cell_no", cell_no)
            intent.putExtra("email", email)
            intent.putExtra("logout", "guest")
        } else {
            // The member branch sends the email from the stored user profile, not the email
            // argument. An empty stored email is sent as an empty string.
            user = Utils.GET_USER_FROM_SHARED_PREFS(this@Buy_Pre_Book_Seat_Activity)
            intent.putExtra("user_name", username)
            intent.putExtra("cell_no", cell_no)
            if (user?.get_User_Email() == "") {
                intent.putExtra("email", "")
            } else {
                intent.putExtra("email", user?.get_User_Email())
            }
            intent.putExtra("logout", "member")
        }
        // Both DBD values are concatenated into strings, so the boolean arrives as the text "true"
        // or "false".
        intent.putExtra("dbdFareAmount", "" + dbdFareAmount)
        intent.putExtra("isDbdDiscount", "" + isDbdDiscount)
        startActivity(intent)
        finish()
    }

    /**
     * Closes the screen and plays the push-right slide animation instead of the default
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }
}

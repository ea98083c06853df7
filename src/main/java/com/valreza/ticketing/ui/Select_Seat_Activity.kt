/*
 * Loads the seat states of one schedule, lets the user pick seats, holds them on the server and
 * passes the hold on to the checkout screen. onCreate resolves the schedule, station codes and
 * seatDate from the intent, then calls fetchSeats. fetchSeats rebuilds the shared seats list that
 * the adapter draws and that the click and dialog callbacks index by position. holdSeats posts the
 * selected entries, and openCheckout publishes the booking codes on AppController before starting
 * Buy_Ticket_Confirmation_Activity. The checkoutOpened flag ties that start to the next onResume,
 * which stops the hold timer and then either closes the screen or reloads the seats.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.Bus_Ticket_Adapter
import com.valreza.ticketing.databinding.SelectSeatActivityBinding
import com.valreza.ticketing.model.BusSchedule
import com.valreza.ticketing.model.Seat_Info
import com.valreza.ticketing.model.User
import com.valreza.ticketing.sheets.ShowSeatConfirmationDialog
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Seat map of one schedule. Free seats are confirmed through ShowSeatConfirmationDialog; "Book"
 * holds the chosen seats on the server and opens the checkout. In buy mode the hold countdown
 * is broadcast to the checkout screen.
 */
class Select_Seat_Activity : AppCompatActivity(), ShowSeatConfirmationDialog.SeatDialogClickListener {
    lateinit var binding: SelectSeatActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Read once in onCreate. Its id, type and mobile go into the hold request, and its name, cell
     * number and email go to the checkout.
     */
    private var mDaewooUser: User? = null
    private var schedule: BusSchedule? = null
    /**
     * Backing list for the adapter. Its indexes are the positions that onSeatClick and
     * onDataSelection receive. fetchSeats rebuilds it from scratch on every call.
     */
    private val seats = ArrayList<Bus_Ticket_Adapter.SeatItem>()
    private var seatAdapter: Bus_Ticket_Adapter? = null
    /**
     * The "bookseat" extra. Only "buy", in any letter case, starts the hold timer; the value is
     * forwarded to the checkout unchanged.
     */
    private var bookOrBuy: String? = null
    /**
     * At most one timer runs at a time, because startHoldTimer cancels the previous one first.
     */
    private var holdTimer: CountDownTimer? = null
    /**
     * The departure and arrival codes fall back to "" when the extra is missing. They are used in
     * both the getSeats query and the holdSeats body.
     */
    private var departureCode = ""
    private var arrivalCode = ""
    /** Date sent with the seat requests: the schedule's own reservation date, else the server date. */
    private var seatDate = ""
    /**
     * Set right after the checkout starts, so onResume can tell a return from checkout apart from
     * the first resume.
     */
    private var checkoutOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectSeatActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(this)
        // The back button goes through onBackPressed, so both back paths end in finish().
        binding.btnBack.setOnClickListener { onBackPressed() }

        schedule = intent.getParcelableExtra("schedule")
        bookOrBuy = intent.getStringExtra("bookseat")
        departureCode = intent.getStringExtra("departureid") ?: ""
        arrivalCode = intent.getStringExtra("arrivalid") ?: ""
        // Fallback order for the date: the schedule's reservation date, else "date_String", else
        // "date" on the next line. The !! is only reached once isEmpty has returned false, which
        // means the schedule and its date are both present.
        seatDate = if (!StringUtils.isEmpty(schedule?.get_RESERVATIONDATE())) schedule!!.get_RESERVATIONDATE() else (intent.getStringExtra("date_String") ?: "")
        if (StringUtils.isEmpty(seatDate)) seatDate = intent.getStringExtra("date") ?: ""
        // The header shows the full names, then the display "date" extra, the departure time and
        // the bus type. A null part is printed as "null" by string concatenation.
        binding.txtRoute.text = "" + departureName() + " - " + arrivalName() + "\n" + intent.getStringExtra("date") + "  " + schedule?.getFORMATTED_DEPARTURE_TIME_() + "  " + schedule?.getBUSTYPE_NAME()

        // The adapter shares the seats list itself, and the click lambda forwards the tapped
        // position and view holder.
        seatAdapter = Bus_Ticket_Adapter(this, seats) { position, holder -> onSeatClick(position, holder) }
        // Four seats per grid row.
        binding.rvSeats.layoutManager = GridLayoutManager(this, 4)
        binding.rvSeats.adapter = seatAdapter
        binding.btnBook.setOnClickListener { holdSeats() }
        // Until this request answers, seats is empty, so Book only shows the "select at least one
        // seat" message.
        fetchSeats()
    }

    /**
     * Prefers the schedule's full name and falls back to the "depart" extra; arrivalName below
     * follows the same rule with "arrival".
     */
    private fun departureName(): String? {
        return if (!StringUtils.isEmpty(schedule?.getFULL_DEPARTURE_NAME())) schedule?.getFULL_DEPARTURE_NAME() else intent.getStringExtra("depart")
    }

    private fun arrivalName(): String? {
        return if (!StringUtils.isEmpty(schedule?.getFULL_ARRIVAL_NAME())) schedule?.getFULL_ARRIVAL_NAME() else intent.getStringExtra("arrival")
    }

    private fun fetchSeats() {
        pDialog?.show()
        // Every value is concatenated into the query string as is, without URL encoding.
        val url = Config.Base_Url_Phone_API_2 + "api/booking/getSeats?scheduleCode=" + schedule?.getSCHEDULE_CODE() + "&date=" + seatDate + "&departure=" + departureCode + "&arrival=" + arrivalCode
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            { response ->
                dismissProgressDialog()
                try {
                    if (response.optBoolean("Success")) {
                        val rows = response.getJSONArray("Response")
                        // Rows are indexed by seatNo for the seat loop below; if two rows share a
                        // seatNo, the later one wins. getString throws on a row without seatNo,
                        // and that happens before seats.clear(), so the previous list is left
                        // untouched.
                        val states = HashMap<String, JSONObject>()
                        for (i in 0 until rows.length()) {
                            states[rows.getJSONObject(i).getString("seatNo")] = rows.getJSONObject(i)
                        }
                        seats.clear()
                        // Every seat of the bus is shown; one missing from Response is free.
                        val total = response.optInt("TotalSeats", rows.length())
                        // Seat numbers are assumed to run "1".."total". With TotalSeats 4 and one
                        // row for "2" with status "B", the list becomes 1 "A", 2 "B", 3 "A", 4
                        // "A". A row whose seatNo is not a number in that range is never matched.
                        for (n in 1..total) {
                            val state = states["" + n]
                            // The status falls back to "A" and the gender to "" when a seat has no
                            // row or the row lacks that field.
                            seats.add(Bus_Ticket_Adapter.SeatItem("" + n, state?.optString("status", "A") ?: "A", state?.optString("gender") ?: ""))
                        }
                        updateSelectedSeats()
                    } else {
                        Utils.TOAST_ERROR(this@Select_Seat_Activity, "" + response.optString("Response", "Unable to get seats. Please try again."))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { error ->
                dismissProgressDialog()
                // On a network error the seats list is left as it was.
                Utils.TOAST_ERROR_RESPONSE(this@Select_Seat_Activity, "" + resources.getString(R.string.slow_internet))
            }) {}
        // Each attempt waits up to 25 seconds, with Volley's default retries.
        request.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Taps on negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. A selected
     * seat is deselected at once without a dialog. A seat with status "B" in any case is refused.
     * Any other status opens the confirmation dialog.
     */
    private fun onSeatClick(position: Int, holder: Bus_Ticket_Adapter.ViewHolder) {
        if (position < 0) return
        val seat = seats[position]
        if (seat.selected) {
            seat.selected = false
            seatAdapter?.notifyItemChanged(position)
            updateSelectedSeats()
        } else if (seat.status.equals("B", true)) {
            Utils.TOAST_ERROR(this, "Seat " + seat.seatNo + " is already booked.")
        } else {
            ShowSeatConfirmationDialog.newInstance(seat.seatNo, position, holder).show(supportFragmentManager, ShowSeatConfirmationDialog.TAG)
        }
    }

    /**
     * viewID is the position that was given to ShowSeatConfirmationDialog.newInstance. It is
     * bounds-checked because fetchSeats may have rebuilt the list while the dialog was open.
     * seatFor is not used.
     */
    override fun onDataSelection(seatNo: String, viewID: Int, viewHolder: Bus_Ticket_Adapter.ViewHolder?, selectedGender: String, seatFor: String, selectedDependantID: String) {
        if (viewID < 0 || viewID >= seats.size) return
        val seat = seats[viewID]
        seat.selected = true
        seat.gender = selectedGender
        seat.dependantCode = selectedDependantID
        seatAdapter?.notifyItemChanged(viewID)
        updateSelectedSeats()
    }

    /**
     * Dismissing the dialog without a choice changes nothing, so the seat stays unselected.
     */
    override fun onBottomSheetDismiss(isValidSelection: Boolean, viewID: Int) {
    }

    /**
     * Recomputed on every call, in list order, so the label and the request both list seats in
     * ascending seat order.
     */
    private fun selectedSeats(): List<Bus_Ticket_Adapter.SeatItem> {
        return seats.filter { it.selected }
    }

    private fun updateSelectedSeats() {
        val chosen = selectedSeats()
        binding.txtSelectedSeats.text = if (chosen.isEmpty()) "Selected seats: none" else "Selected seats: " + chosen.joinToString(", ") { it.seatNo }
    }

    /**
     * Checks run in order: an empty selection first, then connectivity; only after both pass is
     * the body built and sent.
     */
    private fun holdSeats() {
        val chosen = selectedSeats()
        if (chosen.isEmpty()) {
            Utils.TOAST_ERROR(this, "Please select at least one seat.")
            return
        }
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        val params = JSONObject()
        params.put("scheduleCode", schedule?.getSCHEDULE_CODE())
        params.put("date", seatDate)
        params.put("departure", departureCode)
        params.put("arrival", arrivalCode)
        // These are null when no user is stored. JSONObject.put with a null value drops the key,
        // so the body then lacks these fields.
        params.put("userId", mDaewooUser?.getPD_Number())
        params.put("userType", mDaewooUser?.getUSER_TYPE())
        params.put("mobile", mDaewooUser?.get_Cell_Number())
        val seatArray = JSONArray()
        for (seat in chosen) {
            val seatObject = JSONObject()
            seatObject.put("seatNo", seat.seatNo)
            seatObject.put("gender", seat.gender)
            // dependantCode and gender were filled in by onDataSelection from the dialog.
            seatObject.put("dependantCode", seat.dependantCode)
            seatArray.put(seatObject)
        }
        params.put("seats", seatArray)
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_Phone_API_2 + "api/booking/holdSeats", params,
            { response ->
                dismissProgressDialog()
                try {
                    if (response.optBoolean("Success")) {
                        openCheckout(response, chosen)
                    } else {
                        Utils.TOAST_ERROR(this@Select_Seat_Activity, "" + response.optString("Response", "Unable to book seats. Please try again."))
                        // After a refused hold the map is reloaded, so seats taken in the meantime
                        // show up.
                        fetchSeats()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { error ->
                dismissProgressDialog()
                Utils.TOAST_ERROR_RESPONSE(this@Select_Seat_Activity, "" + resources.getString(R.string.slow_internet))
            }) {}
        // Zero retries, so a hold that times out is not posted a second time.
        request.setRetryPolicy(DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    private fun openCheckout(response: JSONObject, chosen: List<Bus_Ticket_Adapter.SeatItem>) {
        // The booking codes are published on AppController statics as well as in the intent extras
        // below.
        AppController.BOOKM_TERMINAL = response.optString("terminalCode")
        AppController.BOOKM_CODE = response.optString("bookCode")
        // The meal-box add-on of the route, as Buy_Pre_Book_Seat_Activity reads it from the booking.
        AppController.BoxAllowed = response.optBoolean("ADDON_ALLOWED")
        // When the reply lacks these fields, the defaults "9" and "0" are used.
        AppController.BoxCode = response.optString("ADDON_CODE", "9")
        AppController.BoxPrice = response.optString("ADDON_VALUE", "0")
        val bookingInfo = ArrayList<Seat_Info>()
        for (seat in chosen) {
            // One Seat_Info per chosen seat, each carrying the add-on price and flag read just
            // above.
            bookingInfo.add(Seat_Info(seat.seatNo, seat.gender, "0", AppController.BoxPrice, AppController.BoxAllowed))
        }
        val intent = Intent(this, Buy_Ticket_Confirmation_Activity::class.java)
        intent.putExtra("bookcode", response.optString("bookCode"))
        intent.putExtra("bookno", response.optString("bookNo"))
        intent.putExtra("info", response.optString("Response"))
        intent.putExtra("full_departure_name", departureName())
        intent.putExtra("full_arrival_name", arrivalName())
        intent.putExtra("shortDepar", this.intent.getStringExtra("s_depart"))
        intent.putExtra("shortArrival", this.intent.getStringExtra("s_arrival"))
        // totalFare is read as an int and passed on as text; a missing value gives "0".
        intent.putExtra("totalfare", "" + response.optInt("totalFare"))
        intent.putExtra("discountedPrice", "0")
        intent.putExtra("departureid", departureCode)
        intent.putExtra("arrivalid", arrivalCode)
        intent.putExtra("departure_time", schedule?.getFORMATTED_DEPARTURE_TIME_())
        intent.putExtra("arrival_time", schedule?.getFORMATTED_ARRIVAL_TIME_())
        intent.putExtra("date", this.intent.getStringExtra("date"))
        intent.putExtra("dat_match", this.intent.getStringExtra("date_String"))
        intent.putExtra("seats", chosen.joinToString(",") { it.seatNo })
        intent.putExtra("seats_size", chosen.size)
        intent.putExtra("user_name", "" + (mDaewooUser?.get_User_Name() ?: ""))
        intent.putExtra("cell_no", mDaewooUser?.get_Cell_Number())
        intent.putExtra("email", mDaewooUser?.get_User_Email() ?: "")
        intent.putExtra("logout", "member")
        // A dynamic-fare schedule pays its discounted fare per seat through the gateways.
        val dynamic = schedule?.isIS_DYN_DISCOUNT() == true
        intent.putExtra("isDbdDiscount", "" + dynamic)
        // For a dynamic fare the per-seat amount is multiplied by the seat count: 500 for each of
        // 3 seats sends "1500". Otherwise the server's totalFare is sent.
        intent.putExtra("dbdFareAmount", "" + if (dynamic) schedule!!.getDynDiscountAmount() * chosen.size else response.optInt("totalFare"))
        intent.putExtra("busTypeSeats", schedule?.getBUSTYPE_SEATS() ?: 0)
        intent.putExtra("busType", schedule?.getBUSTYPE_NAME())
        // The schedule's ETA is used when it is present, otherwise the "ETA" extra.
        intent.putExtra("eta", if (!StringUtils.isEmpty(schedule?.getETA())) schedule?.getETA() else this.intent.getStringExtra("ETA"))
        intent.putExtra("bookseat", bookOrBuy)
        val bundle = Bundle()
        bundle.putParcelableArrayList("bookinginfo", bookingInfo)
        intent.putExtras(bundle)
        startActivity(intent)
        // Set after startActivity, so the next onResume treats itself as the return from checkout.
        checkoutOpened = true
        // The countdown starts only in buy mode, at the moment the checkout opens.
        if (bookOrBuy.equals("buy", true)) startHoldTimer()
    }

    /** Hold countdown for buy mode: every second the time spent, and timefinished at the end. */
    private fun startHoldTimer() {
        // The previous timer is cancelled so two countdowns never broadcast at the same time.
        holdTimer?.cancel()
        // Counts down 600000 ms, ticking every 1000 ms.
        holdTimer = object : CountDownTimer(HOLD_TIME_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Sends elapsed time rather than remaining time: with 540000 ms left, spenttime is
                // 60000.
                sendTimer(HOLD_TIME_MS - millisUntilFinished, false)
            }

            override fun onFinish() {
                // The last broadcast reports the full hold time, with timefinished true.
                sendTimer(HOLD_TIME_MS, true)
            }
        }.start()
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app that register for
     * TIMER_ACTION get it.
     */
    private fun sendTimer(spentTime: Long, finished: Boolean) {
        val timerIntent = Intent(TIMER_ACTION)
        timerIntent.putExtra("spenttime", spentTime)
        timerIntent.putExtra("timefinished", finished)
        LocalBroadcastManager.getInstance(this).sendBroadcast(timerIntent)
    }

    override fun onResume() {
        super.onResume()
        // Back from the checkout: the hold is over. Close when a booking or payment finished
        // there (the flags are cleared by SelectDepartureArrivalActivity), else show the seats now.
        if (checkoutOpened) {
            checkoutOpened = false
            holdTimer?.cancel()
            if (Utils._IS_SEAT_BOOK || Utils._IS_PAY_CLICK) finish() else fetchSeats()
        }
    }

    /**
     * The screen's own back button also ends up here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // The timer is cancelled first, so no broadcasts go out after the screen is gone, and the
        // dialog is dismissed while its window still exists.
        holdTimer?.cancel()
        dismissProgressDialog()
        super.onDestroy()
    }

    private fun dismissProgressDialog() {
        // The check makes this callable from any callback, even when the dialog was never shown.
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog!!.dismiss()
        }
    }

    companion object {
        /**
         * Receivers must register for exactly this action string.
         */
        const val TIMER_ACTION = "com.app.daewoo.miles.schedule.timer"
        /**
         * 10 × 60 × 1000 = 600000 ms.
         */
        const val HOLD_TIME_MS = 10 * 60 * 1000L
    }
}

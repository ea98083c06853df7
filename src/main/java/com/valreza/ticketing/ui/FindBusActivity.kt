/*
 * Lists the bus schedules for one route and day, and lets the user switch days or open a seat map.
 * onCreate reads the route codes, both date forms and the first schedule list from the intent,
 * then builds the day strip. A day tap goes through fetchSchedules, which refills the shared
 * schedules list in place and updates displayDate and serverDate, so openSeatMap forwards the day
 * whose schedules are listed. The parse and formatOf helpers work out which of several date
 * patterns a string uses, so later queries can repeat the form of the incoming date.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.adapter.DepartureDayAdapter
import com.valreza.ticketing.adapter.ScheduleListAdapter
import com.valreza.ticketing.databinding.FindBusActivityBinding
import com.valreza.ticketing.interfaces.onDepartureDayClick
import com.valreza.ticketing.model.BusSchedule
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.DepartureDate
import com.valreza.ticketing.utils.Utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Schedules offered for the chosen route and day, with a strip of the bookable days from s_date
 * to e_date. A day tap asks the server for that day; a schedule tap opens the seat map.
 */
class FindBusActivity : AppCompatActivity(), onDepartureDayClick {
    lateinit var binding: FindBusActivityBinding
    private var pDialog: SweetAlertDialog? = null
    private var mDaewooUser: User? = null
    /**
     * ScheduleListAdapter holds this same list instance, and it is cleared and refilled in place,
     * so notifyDataSetChanged is enough to redraw it.
     */
    private val schedules = ArrayList<BusSchedule>()
    /**
     * Holds one entry per bookable day, capped at 90, and backs DepartureDayAdapter; an entry's
     * selected flag marks the highlighted day.
     */
    private val days = ArrayList<DepartureDate>()
    private var scheduleAdapter: ScheduleListAdapter? = null
    private var dayAdapter: DepartureDayAdapter? = null
    private var departureCode = ""
    private var arrivalCode = ""
    /** Display form of the shown day ("date"), sent as the Date query value. */
    private var displayDate = ""
    /** Server form ("yyyy-MM-dd") of the shown day ("date_String"). */
    private var serverDate = ""
    /**
     * The pattern detected from the incoming display date. It is null when that date is empty or
     * matches none of the patterns, and then tapped days are queried in the text they are stored
     * with.
     */
    private var displayFormat: SimpleDateFormat? = null
    /**
     * Left lenient, but it is only used to format and never to parse, so the strict checks in
     * formatOf are unaffected.
     */
    private val serverFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Set when the seat map starts, so onResume reacts only on the return from it and not on the
     * first resume.
     */
    private var seatMapOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FindBusActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(this)
        binding.btnBack.setOnClickListener { onBackPressed() }

        // Missing extras become empty strings, which formatOf and parse treat as unparseable
        // instead of failing.
        departureCode = intent.getStringExtra("departureid") ?: ""
        arrivalCode = intent.getStringExtra("arrivalid") ?: ""
        displayDate = intent.getStringExtra("date") ?: ""
        serverDate = intent.getStringExtra("date_String") ?: ""
        // Must run before buildDays, which falls back to this pattern to find the chosen day.
        displayFormat = formatOf(displayDate)
        binding.txtRoute.text = "" + intent.getStringExtra("depart") + " - " + intent.getStringExtra("arrival")

        val offered = intent.getParcelableArrayListExtra<BusSchedule>("_Avaliable_Buses")
        // If the list extra is missing, schedules stays empty and showSchedules shows the no-bus
        // text.
        if (offered != null) schedules.addAll(offered)
        scheduleAdapter = ScheduleListAdapter(this, schedules) { openSeatMap(it) }
        binding.rvSchedules.layoutManager = LinearLayoutManager(this)
        binding.rvSchedules.adapter = scheduleAdapter
        showSchedules()
        buildDays()
    }

    private fun showSchedules() {
        scheduleAdapter?.notifyDataSetChanged()
        if (schedules.size > 0) {
            binding.rvSchedules.visibility = View.VISIBLE
            binding.txtNoBus.visibility = View.GONE
        } else {
            binding.rvSchedules.visibility = View.GONE
            binding.txtNoBus.visibility = View.VISIBLE
        }
    }

    /**
     * Fills days with every date from s_date to e_date inclusive, one calendar day at a time. For
     * example, bounds nine days apart give ten entries. If either bound is missing or unparseable,
     * the strip stays empty.
     */
    private fun buildDays() {
        val start = parse(intent.getStringExtra("s_date"))
        val end = parse(intent.getStringExtra("e_date"))
        // The server form wins; the display form is read with its detected pattern only when
        // serverDate does not parse.
        val chosen = parse(serverDate) ?: displayFormat?.let { parse(displayDate, it) }
        if (start != null && end != null) {
            val cal = Calendar.getInstance()
            cal.time = start
            // !after(end) keeps the end day itself, and a start later than the end adds nothing.
            while (!cal.time.after(end) && days.size < 90) {
                val day = cal.time
                // Selection compares both days formatted as yyyy-MM-dd, so different times of day
                // do not matter.
                days.add(
                    DepartureDate(
                        SimpleDateFormat("EEE", Locale.US).format(day),
                        SimpleDateFormat("dd", Locale.US).format(day),
                        serverFormat.format(day),
                        chosen != null && serverFormat.format(day) == serverFormat.format(chosen)
                    )
                )
                // Adding to DAY_OF_MONTH rolls into the next month and year as needed.
                cal.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        dayAdapter = DepartureDayAdapter(this, days)
        binding.rvDays.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvDays.adapter = dayAdapter
        val selected = days.indexOfFirst { it.selected }
        // Index 0 is already visible and -1 means no day matched, so only later positions need a
        // scroll.
        if (selected > 0) binding.rvDays.scrollToPosition(selected)
    }

    /**
     * With no connection it returns before touching the selection. Otherwise the highlight moves
     * to the tapped day before the request is sent.
     */
    override fun onDateClick(date: DepartureDate, position: Int) {
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "No internet connection.")
            return
        }
        for (day in days) day.selected = false
        date.selected = true
        dayAdapter?.notifyDataSetChanged()
        // Example: if the screen opened with a dd-MMM-yyyy date, a day stored as yyyy-MM-dd is
        // re-sent as dd-MMM-yyyy. If no pattern was detected, the stored text is sent as it is.
        val day = parse(date.date)
        // The schedules endpoint takes the display form of the day, as SelectDepartureArrivalActivity sends it.
        val queryDate = if (day != null && displayFormat != null) displayFormat!!.format(day) else date.date
        fetchSchedules(queryDate, date.date)
    }

    private fun fetchSchedules(queryDate: String, newServerDate: String) {
        pDialog?.show()
        // Only the date is URL-encoded, because patterns such as "dd MMM, yyyy" produce spaces and
        // commas.
        val url = Config.Base_Url_Phone_API_2 + "api/schedule/offeredBussesWithDBDV2?UserId=" + mDaewooUser?.getPD_Number() + "&UserType=" + mDaewooUser?.getUSER_TYPE() + "&Departure=" + departureCode + "&Arrival=" + arrivalCode + "&Date=" + Uri.encode(queryDate) + "&sortBy="
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            { response ->
                dismissProgressDialog()
                // Cleared before parsing, so a false Success or a thrown exception leaves the list
                // empty or holding only the rows read before the throw.
                schedules.clear()
                // The stored day changes only when a response arrives. After a network error, both
                // the list and the stored day keep their previous values.
                displayDate = queryDate
                serverDate = newServerDate
                try {
                    if (response.optBoolean("Success")) {
                        val rows = response.getJSONArray("Response")
                        for (i in 0 until rows.length()) {
                            val row = rows.getJSONObject(i)
                            val schedule = BusSchedule()
                            schedule.setSCHEDULE_CODE(row.optString("SCHEDULE_CODE"))
                            schedule.set_RESERVATIONDATE(row.optString("RESERVATIONDATE"))
                            schedule.setSCHEDULE_DEPARTURE_TIME(row.optString("SCHEDULE_DEPARTURE_TIME"))
                            schedule.setSCHEDULE_ARRIVAL_TIME(row.optString("SCHEDULE_ARRIVAL_TIME"))
                            schedule.setFORMATTED_DEPARTURE_TIME_(row.optString("SCHEDULE_DEPARTURE_TIME_F"))
                            schedule.setFORMATTED_ARRIVAL_TIME_(row.optString("SCHEDULE_ARRIVAL_TIME_F"))
                            schedule.setBUSTYPE_NAME(row.optString("BUSTYPE_NAME"))
                            // optInt and optString give 0 or an empty string for a missing key, so
                            // an absent field does not drop the row.
                            schedule.setBUSTYPE_SEATS(row.optInt("BUSTYPE_SEATS"))
                            schedule.setFARE_FARE(row.optInt("FARE_FARE"))
                            schedule.setAVAILABLE(row.optInt("AVAILABLE"))
                            schedule.setFULL_DEPARTURE_NAME(row.optString("DEPARTURE_NAME"))
                            schedule.setFULL_ARRIVAL_NAME(row.optString("ARRIVAL_NAME"))
                            schedule.setETA(row.optString("ETA"))
                            schedule.setSetIS_DYN_DISCOUNT(row.optBoolean("IS_DYN_DISCOUNT"))
                            schedule.setDynDiscountAmount(row.optInt("DYN_DISCOUNT_AMOUNT"))
                            schedules.add(schedule)
                        }
                    } else if (!response.isNull("Info")) {
                        Utils.TOAST_ERROR(this@FindBusActivity, "" + response.getString("Info"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs for every response, successful or not, so the list and the no-bus text
                // match the new contents.
                showSchedules()
            },
            { error ->
                dismissProgressDialog()
                Utils.TOAST_ERROR_RESPONSE(this@FindBusActivity, "Unable to find routes for given destinations. Please try again.")
            }) {}
        // Sets a 25-second timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    private fun openSeatMap(schedule: BusSchedule) {
        // The local intent shadows the activity's own, so the incoming extras are read through
        // this.intent.
        val intent = Intent(this, Select_Seat_Activity::class.java)
        intent.putExtra("schedule", schedule)
        // Sends both forms of the day currently listed, which may differ from the day the screen
        // opened with.
        intent.putExtra("date", displayDate)
        intent.putExtra("date_String", serverDate)
        intent.putExtra("departureid", departureCode)
        intent.putExtra("arrivalid", arrivalCode)
        intent.putExtra("depart", this.intent.getStringExtra("depart"))
        intent.putExtra("arrival", this.intent.getStringExtra("arrival"))
        intent.putExtra("s_depart", this.intent.getStringExtra("s_depart"))
        intent.putExtra("s_arrival", this.intent.getStringExtra("s_arrival"))
        intent.putExtra("ETA", this.intent.getStringExtra("ETA"))
        intent.putExtra("refreshmentStatus", this.intent.getBooleanExtra("refreshmentStatus", false))
        intent.putExtra("bookseat", this.intent.getStringExtra("bookseat"))
        startActivity(intent)
        seatMapOpened = true
    }

    /** Closes this screen, without clearing the flags, when a booking or payment finished above it. */
    override fun onResume() {
        super.onResume()
        if (seatMapOpened) {
            // Cleared first, so only the first resume after the seat map checks the flags.
            seatMapOpened = false
            if (Utils._IS_SEAT_BOOK || Utils._IS_PAY_CLICK) finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Dismissed before destruction, so a visible dialog does not outlive its window.
        dismissProgressDialog()
        super.onDestroy()
    }

    private fun dismissProgressDialog() {
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog!!.dismiss()
        }
    }

    /**
     * Detects the pattern first, and returns null when no pattern reads the whole text.
     */
    private fun parse(text: String?): Date? {
        val format = formatOf(text) ?: return null
        return parse(text, format)
    }

    private fun parse(text: String?, format: SimpleDateFormat): Date? {
        if (text.isNullOrEmpty()) return null
        val position = ParsePosition(0)
        // This ParsePosition overload returns null instead of throwing. The index check rejects
        // text with trailing characters, such as a date followed by a time.
        val date = format.parse(text, position)
        return if (date != null && position.index == text.length) date else null
    }

    /** The date pattern, among the usual ones, that reads the whole text. */
    private fun formatOf(text: String?): SimpleDateFormat? {
        if (text.isNullOrEmpty()) return null
        // Patterns are tried in order and the first that reads the whole text wins.
        for (pattern in arrayOf("yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "dd-MMM-yyyy", "dd MMM yyyy", "EEE, dd MMM yyyy", "dd MMM, yyyy", "yyyy/MM/dd")) {
            val format = SimpleDateFormat(pattern, Locale.US)
            // Strict parsing rejects out-of-range fields such as month 13 or day 32 instead of
            // rolling them over.
            format.isLenient = false
            if (parse(text, format) != null) return format
        }
        return null
    }
}

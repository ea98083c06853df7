/*
 * Lets a user pick a departure terminal, an arrival terminal and a travel date, then looks up the
 * buses for that trip and opens FindBusActivity with them. onCreate loads recent searches and the
 * departure list, and each spinner choice triggers the next request: departures lead to arrivals,
 * an arrival leads to dates, and a date plus the find button leads to the schedule query. Every
 * request is queued through AppController and shares one progress dialog, which most response
 * paths close through dismissProgressDialog. The picked codes, names and dates live in fields that
 * later steps read, so each step assumes the one before it has filled them.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.SearchHistoryAdapter
import com.valreza.ticketing.databinding.SearchSchedualBinding
import com.valreza.ticketing.model.BusSchedule
import com.valreza.ticketing.model.Bus_Departure_And_Arrival
import com.valreza.ticketing.model.ScheduleDates
import com.valreza.ticketing.model.Search_history_model
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.toptoche.searchablespinnerlibrary.DaewooCustomSearchableAdapter

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the selection state across the asynchronous requests. Nothing is read back from the
 * saved-state bundle, so a recreated activity fetches departures again in onCreate.
 */
class SelectDepartureArrivalActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any view is touched; every listener and response handler reaches the
     * layout through it.
     */
    lateinit var binding: SearchSchedualBinding
    /**
     * The schedule parser reuses this as the row being built, so after a query it points at the
     * last row added.
     */
    private var busSchedule: BusSchedule? = null
    var isArrivalSelected: Boolean = false
    private var isDepartureSelected: Boolean = false
    private var isResponseAvailable: Boolean = false
    /**
     * Read from shared preferences in initializeProgress; its number and type go into the history
     * and schedule URLs.
     */
    private var mDaewooUser: User? = null
    /**
     * Rebuilt by recentHistory and handed to the history list adapter.
     */
    private var mHistoryArrayList: ArrayList<Search_history_model>? = null
    /**
     * Holds three parallel lists from the departures response: codes, names and refreshment flags.
     * The departure spinner's position indexes all three, so they must keep the same length and
     * order.
     */
    private var mSelectedDeparture: Bus_Departure_And_Arrival? = null

    /**
     * One progress dialog is shared by every request. initializeProgress creates it, and onCreate
     * calls that before any request is sent.
     */
    private var pDialog: SweetAlertDialog? = null
    /**
     * Refreshment flag of the chosen departure terminal, passed on to FindBusActivity.
     */
    var refreshmentStatus: Boolean = false
    private var searchHistoryAdapter: SearchHistoryAdapter? = null

    /**
     * Route text taken from the last schedule row that carried a bus type.
     */
    private var via: String? = null

    /**
     * Built once and reused: fetchArrivals clears and refills its code and name lists in place,
     * and the arrival listener indexes both with the spinner position.
     */
    private var mSelectedArrival = Bus_Departure_And_Arrival()

    /**
     * Display form of the chosen date; findBusSchedule refuses to search while it is empty.
     */
    private var pickUpDateString = ""
    /**
     * Code of the chosen departure. It stays empty until a departure is picked, and while empty it
     * blocks both the arrivals request and the search.
     */
    private var mDepartureCode = ""
    var mDepartureName  = ""
    /**
     * Server form of the chosen date, taken from the same index as the display form.
     */
    private var pickUpDateNumber = ""
    /**
     * Holds two parallel lists filled by datesFromServer, display dates and server dates, paired
     * by index.
     */
    private val mDates: ScheduleDates = ScheduleDates()

    var mArrivalName  = ""
    private var mArrivalCode = ""
    /**
     * Holds the "bookseat" extra from the starting intent. The value "buy", in any case, switches
     * datesFromServer to advance-ticketing dates, and the value is passed on unchanged to
     * FindBusActivity.
     */
    private var bookOrBuy: String? = ""
    /**
     * First and last server dates of the loaded range, sent to FindBusActivity as "s_date" and
     * "e_date".
     */
    var mStartDate  = ""
    var mEndDate  = ""
    /**
     * This field and the next three are written by the schedule parser from each row that has a
     * bus type. After a query they hold the values of the last such row and go out as intent
     * extras.
     */
    var routeStepInfo  = ""
    private var mEstimatedTime = ""
    private var arrivalString = ""
    private var departureString = ""
    /**
     * This field and the next are set only on the parse-failure path of fetchParticularSchedule.
     * Otherwise they keep their earlier values, empty at first, and the empty-result branch sends
     * them on.
     */
    private var mDestinationTerminal  = ""
    private var mSourceTerminal  = ""

    /**
     * Gives each searchable spinner its own save step before the framework saves the activity's
     * views.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        binding.let { binding ->
            binding.mArrivalSpinner.let {
                binding.mArrivalSpinner.onSaveInstanceState()
            }
        }
        binding.let { binding ->
            binding.mDepartureSpinner.let {
                binding.mDepartureSpinner.onSaveInstanceState()
            }
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * The binding must exist before initializeProgress wires the back button and before
     * recentHistory and fetchDepartures show the dialog. The spinner listeners are attached while
     * onCreate still holds the main thread, so they are in place before any response is delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchSchedualBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initializeProgress must run before recentHistory, because the history URL uses the user
        // it loads and the request shows the dialog it creates. The "bookseat" extra may be
        // absent, which leaves bookOrBuy null.
        try {
            bookOrBuy = intent.getStringExtra("bookseat")
            initializeProgress()
            recentHistory()
        } catch (e: Exception) {
            e.message
        }
        // Titles and button text for the dialogs of the two searchable pickers.
        binding.mArrivalSpinner.setTitle("Select Destination")
        binding.mArrivalSpinner.setPositiveButton("OK")
        binding.mDepartureSpinner.setTitle("Select Departure")
        binding.mDepartureSpinner.setPositiveButton("OK")
        // Without a connection no departures load, so the departure spinner stays empty and
        // nothing further can be chosen.
        if (Utils.DETECT_INTERNET_CONNECTION(this@SelectDepartureArrivalActivity)) {
            fetchDepartures()
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(
                this@SelectDepartureArrivalActivity,
                "" + resources.getString(R.string.no_internet_connection)
            )
        }
        // On a departure choice, the listener reads the code, name and refreshment flag at the
        // picked position from the three parallel lists, then requests arrivals for that code. It
        // also runs when the spinner reports its first row after getting an adapter.
        binding.mDepartureSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // The keyboard is requested only for picks after the first row.
                if (parent?.selectedItemPosition!! > 0) {
                    val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.showSoftInput(
                        view,
                        InputMethodManager.SHOW_IMPLICIT or InputMethodManager.SHOW_FORCED
                    )
                }
                // The position indexes the lists of the latest departures response, because each
                // successful response replaces the object these lists belong to.
                mDepartureCode = mSelectedDeparture!!.get_TERMINAL_CODE()!![position]
                mDepartureName = mSelectedDeparture!!.get_TERMINAL_NAME()!![position]
                refreshmentStatus = mSelectedDeparture!!.get_REFRESHMENT_STATUS()!![position]
                isDepartureSelected = true
                if (Utils.DETECT_INTERNET_CONNECTION(this@SelectDepartureArrivalActivity)) {
                    // An empty code skips the request and leaves the arrival spinner as it was.
                    if (!StringUtils.isEmpty(mDepartureCode)) {
                        fetchArrivals(mDepartureCode)
                    }
                } else {
                    Utils.TOAST_NO_INTERNET_CONNECTION(
                        this@SelectDepartureArrivalActivity,
                        "" + resources.getString(R.string.no_internet_connection)
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // On an arrival choice, the listener stores the code and name at that position and
        // requests the dates for the route at once, so each arrival change reloads the date
        // spinner.
        binding.mArrivalSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Hides the keyboard from whichever view holds focus. With no focused view there
                // is nothing to hide, and the step is skipped.
                if (parent?.selectedItemPosition!! >= 0 && currentFocus != null) {
                    val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }
                mArrivalCode = mSelectedArrival.get_TERMINAL_CODE()!![position]
                mArrivalName = mSelectedArrival.get_TERMINAL_NAME()!![position]
                isArrivalSelected = true
                // datesFromServer reads mDepartureCode and mArrivalCode, both set by this point,
                // when it builds the advance-ticketing URL.
                datesFromServer()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The position indexes both date lists. For example, with display ["Mon 1", "Tue 2", "Wed
        // 3"] and server ["d1", "d2", "d3"], picking 1 sets pickUpDateString to "Tue 2",
        // pickUpDateNumber to "d2", mStartDate to "d1" and mEndDate to "d3".
        binding.mDateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A row reading "Select Date" counts as a placeholder and changes nothing, so the
                // previous pick stays.
                if (mDates.get_Date()!![position] != "Select Date") {
                    pickUpDateString = mDates.get_Date()!![position]
                    // The server form comes from the same index, which keeps the two forms of the
                    // date paired.
                    pickUpDateNumber = mDates.get_Server_Date()!![position]

                    if (pickUpDateString != "") {
                        // The range spans the whole loaded list, first to last; with a single
                        // date, both ends are that date.
                        mStartDate = mDates.get_Server_Date()!![0]
                        mEndDate =
                            mDates.get_Server_Date()!![mDates.get_Server_Date()!!.size - 1]
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // All checks and the request happen in findBusSchedule.
        binding.btnFindSchedule.setOnClickListener { view ->
            findBusSchedule()
        }

    }

    /**
     * Loads the stored user and builds the progress dialog. The dialog is not cancelable, so the
     * user waits for each request to end. Also wires the back button to close the screen.
     */
    private fun initializeProgress() {
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(this@SelectDepartureArrivalActivity)
        pDialog = SweetAlertDialog(this@SelectDepartureArrivalActivity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.setTitleText("Please Wait ...")
        if (pDialog != null) {
            pDialog!!.setCancelable(false)
        }
        binding.btnBack.setOnClickListener {
            finish()
        }

    }


    /**
     * Checks the connection, departure code, arrival code and display date in that order, and
     * shows a toast for the first one missing. Only when all are present does it query schedules,
     * passing the display date.
     */
    private fun findBusSchedule() {
        if (Utils.DETECT_INTERNET_CONNECTION(this@SelectDepartureArrivalActivity)) {
            if (StringUtils.isEmpty(mDepartureCode)) {
                Utils.TOAST_ERROR(
                    this@SelectDepartureArrivalActivity,
                    "" + resources.getString(R.string.enter_departure_loc)
                )
            } else if (StringUtils.isEmpty(mArrivalCode)) {
                Utils.TOAST_ERROR(
                    this@SelectDepartureArrivalActivity,
                    "" + resources.getString(R.string.enter_arrival_loc)
                )
            } else if (StringUtils.isEmpty(pickUpDateString)) {
                Utils.TOAST_ERROR(
                    this@SelectDepartureArrivalActivity,
                    "" + resources.getString(R.string.enter_pick_up_date)
                )
            } else {
                fetchParticularSchedule(mDepartureCode, mArrivalCode, pickUpDateString);
            }
        } else {
            Utils.TOAST_ERROR(
                this@SelectDepartureArrivalActivity,
                "" + resources.getString(R.string.no_internet_connection)
            )
        }
    }

    /**
     * The adapter lists terminal names only. A position picked from it maps back to the code and
     * refreshment flag through the other two lists of the same object.
     */
    private fun setDepartureSpinner(bus_Departure_And_Arrival: Bus_Departure_And_Arrival) {
        val adapter = DaewooCustomSearchableAdapter(
            this@SelectDepartureArrivalActivity,
            R.layout.each_spinner_item,
            bus_Departure_And_Arrival.get_TERMINAL_NAME()!!
        )
        adapter.setDropDownViewResource(R.layout.each_spinner_item)
        binding.mDepartureSpinner.adapter = adapter
    }

    /**
     * Loads the selectable travel dates into mDates and the date spinner. Both lists are cleared
     * before refilling, so the result reflects only the latest response; a failure before the
     * clear leaves the old dates in place.
     */
    private fun datesFromServer() {
        // A null or any other bookOrBuy value uses the booking-dates endpoint, which takes no
        // route. Only "buy" sends the departure and arrival codes.
        val url = if ((bookOrBuy.equals(
                "buy",
                ignoreCase = true
            ))) Config.Base_Url_Phone_API_2 + "api/schedule/getAdvanceTicketingDates?departureId=" + mDepartureCode + "&arrivalId=" + mArrivalCode else Config.Base_Url_Phone_API_2 + "api/schedule/getBookingDates"

        if (pDialog != null) {
            pDialog!!.show()
        }
        val request = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            Response.Listener { response ->
                try {
                    // A missing "Success" key throws and ends in the catch, which only logs and
                    // closes the dialog.
                    val success = response.getBoolean("Success")
                    if (success) {
                        val responseArray = response.getJSONArray("Response")
                        // Clearing both lists together keeps them the same length. The date
                        // listener and fetchParticularSchedule rely on that when they pair the
                        // lists by index.
                        mDates.get_Date()!!.clear()
                        mDates.get_Server_Date()!!.clear()
                        val count = responseArray.length()
                        for (i in 0 until count) {
                            mDates.get_Date()!!
                                .add(responseArray.getJSONObject(i).getString("date"))
                            mDates.get_Server_Date()!!
                                .add(responseArray.getJSONObject(i).getString("sdate"))

                        }
                        // The spinner shows the server dates. An empty response keeps the previous
                        // adapter, which is told its list is now empty, and drops the picked date.
                        if (mDates.get_Server_Date()!!.size > 0) {
                            val adapter = ArrayAdapter(
                                this@SelectDepartureArrivalActivity,
                                R.layout.each_spinner_item,
                                mDates.get_Server_Date()!!
                            )
                            adapter.setDropDownViewResource(R.layout.each_spinner_item)
                            binding.mDateSpinner.adapter = adapter
                            dismissProgressDialog()
                        } else {
                            (binding.mDateSpinner.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
                            // Clearing the display date makes findBusSchedule ask for a date again
                            // instead of searching with the old one.
                            pickUpDateString = ""
                            dismissProgressDialog()
                            Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "Unable to get dates. Please try again.")
                        }
                        isResponseAvailable = true
                    } else if (!response.isNull("Info")) {
                        Utils.TOAST_ERROR(
                            this@SelectDepartureArrivalActivity,
                            "" + response.getString("Info")
                        )
                        isResponseAvailable = true
                        dismissProgressDialog()
                    } else {
                        Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "Unable to get dates. Please try again.")
                        dismissProgressDialog()
                    }
                } catch (e: Exception) {
                    Log.e("Coachline App", "exception GET_PICKUP_And_DropOff_Locations: ")
                    isResponseAvailable = true
                    dismissProgressDialog()
                }
            },
            Response.ErrorListener { error ->
                Utils.TOAST_ERROR_RESPONSE(
                    this@SelectDepartureArrivalActivity,
                    "Unable to get dates. Please try again."
                )
                dismissProgressDialog()
            }
        ) {}
        // Each attempt waits up to 25 seconds, using Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(
            DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        AppController.getInstance().addToRequestQueue(request)
    }


    /**
     * Loads the departure terminals. The dialog closes as soon as "Success" is true, before
     * parsing starts. Each success replaces the object whose lists the departure listener indexes.
     */
    private fun fetchDepartures() {
        val url = Config.Base_Url_Phone_API_2 + "api/terminal/getDepartures?pDoPFrc=0"
        if (pDialog != null) {
            pDialog!!.show()
        }
        val request = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { response ->
                try {
                    if (response.getBoolean("Success")) {
                        dismissProgressDialog()
                        val responseArray = response.getJSONArray("Response")
                        // Starts from a fresh object, and the clears below empty whatever lists it
                        // begins with, so only this response's terminals end up in it.
                        mSelectedDeparture = Bus_Departure_And_Arrival()
                        if (mSelectedDeparture!!.get_TERMINAL_NAME() != null) {
                            mSelectedDeparture!!.get_TERMINAL_NAME()!!.clear()
                        }
                        if (mSelectedDeparture != null) {
                            if (mSelectedDeparture!!.get_TERMINAL_CODE() != null) {
                                mSelectedDeparture!!.get_TERMINAL_CODE()!!.clear()
                            }
                        }

                        if (mSelectedDeparture != null) {
                            if (mSelectedDeparture!!.get_REFRESHMENT_STATUS() != null) {
                                mSelectedDeparture!!.get_REFRESHMENT_STATUS()!!.clear()
                            }
                        }
                        val count = responseArray.length()
                        // Each row adds one entry to each of the three lists, which keeps them
                        // aligned by index.
                        for (i in 0 until count) {
                            mSelectedDeparture!!.get_TERMINAL_CODE()!!.add(
                                responseArray.getJSONObject(
                                    i
                                ).getString("TERMINAL_CODE")
                            )
                            mSelectedDeparture!!.get_TERMINAL_NAME()!!.add(
                                responseArray.getJSONObject(
                                    i
                                ).getString("TERMINAL_NAME")
                            )
                            mSelectedDeparture!!.get_REFRESHMENT_STATUS()!!.add(
                                responseArray.getJSONObject(
                                    i
                                ).getBoolean("REFRESHMENT_STATUS")
                            )
                        }
                        // Only a non-empty list is saved to shared preferences and put into the
                        // spinner; an empty one leaves the spinner's adapter as it was.
                        if (mSelectedDeparture!!.get_TERMINAL_CODE()!!.size > 0) {
                            Utils.SAVE_DEPARTURE_TO_SHAREDPREFS(
                                this@SelectDepartureArrivalActivity,
                                mSelectedDeparture
                            )
                            setDepartureSpinner(mSelectedDeparture!!)
                        }
                        isResponseAvailable = true
                    } else if (!response.isNull("Info")) {
                        Utils.TOAST_ERROR(
                            this@SelectDepartureArrivalActivity,
                            "" + response.getString("Info")
                        )
                        isResponseAvailable = true
                        dismissProgressDialog()
                    } else {
                        // A false "Success" with no "Info" shows the slow-connection message.
                        Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "" + resources.getString(R.string.slow_internet))
                        dismissProgressDialog()
                    }
                } catch (e: Exception) {
                    isResponseAvailable = true
                    dismissProgressDialog()
                }
            },
            { error ->
                Utils.TOAST_ERROR_RESPONSE(
                    this@SelectDepartureArrivalActivity,
                    "" + resources.getString(R.string.slow_internet)
                )
                dismissProgressDialog()
            }
        ) {}
        // Uses the same timeout and retry settings as the other requests.
        request.setRetryPolicy(
            DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        AppController.getInstance().addToRequestQueue(request)
    }


    /**
     * Loads the terminals reachable from the given departure code into mSelectedArrival and the
     * arrival spinner. The departure listener passes the code just picked.
     */
    private fun fetchArrivals(departure: String) {
        val url =
            Config.Base_Url_Phone_API_2 + "api/terminal/getArrivals?Departure=" + departure + "&doSync=0"
        if (pDialog != null) {
            pDialog!!.show()
        }
        val request = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { response ->
                try {
                    val success = response.getBoolean("Success")
                    if (success) {
                        val responseArray = response.getJSONArray("Response")

                        // Both lists are cleared before the loop, so a repeated call does not
                        // append to the previous route's arrivals.
                        mSelectedArrival.get_TERMINAL_NAME()!!.clear()
                        mSelectedArrival.get_TERMINAL_CODE()!!.clear()
                        val count = responseArray.length()
                        for (i in 0 until count) {
                            mSelectedArrival.get_TERMINAL_CODE()!!.add(
                                responseArray.getJSONObject(
                                    i
                                ).getString("TERMINAL_CODE")
                            )
                            mSelectedArrival.get_TERMINAL_NAME()!!.add(
                                responseArray.getJSONObject(
                                    i
                                ).getString("TERMINAL_NAME")
                            )
                        }
                        // Only a non-empty list replaces the arrival adapter. That assignment
                        // reports a selection again, which leads to datesFromServer. An empty list
                        // is shown through the old adapter and drops the previous arrival.
                        if (mSelectedArrival.get_TERMINAL_CODE()!!.size > 0) {
                            val adapter = DaewooCustomSearchableAdapter(
                                this@SelectDepartureArrivalActivity,
                                R.layout.each_spinner_item,
                                mSelectedArrival.get_TERMINAL_NAME()!!
                            )
                            adapter.setDropDownViewResource(R.layout.each_spinner_item)
                            binding.mArrivalSpinner.adapter = adapter
                            dismissProgressDialog()
                        } else {
                            (binding.mArrivalSpinner.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
                            // Clearing the code makes findBusSchedule ask for an arrival again
                            // instead of searching with the previous one.
                            mArrivalCode = ""
                            dismissProgressDialog()
                            Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "Unable to find routes for given destinations. Please try again.")
                        }
                        isResponseAvailable = true
                    } else if (!response.isNull("Info")) {
                        Utils.TOAST_ERROR(
                            this@SelectDepartureArrivalActivity,
                            "" + response.getString("Info")
                        )
                        isResponseAvailable = true
                        dismissProgressDialog()
                    } else {
                        Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "Unable to find routes for given destinations. Please try again.")
                        dismissProgressDialog()
                    }
                } catch (e: Exception) {
                    Log.e("Coachline App", "exception GET_PICKUP_And_DropOff_Locations: ")
                    isResponseAvailable = true
                    dismissProgressDialog()
                }
            },
            { error ->
                dismissProgressDialog()
                Utils.TOAST_ERROR_RESPONSE(
                    this@SelectDepartureArrivalActivity,
                    "" + resources.getString(R.string.slow_internet)
                )
            }
        ) {}
        request.setRetryPolicy(
            DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * super already finishes the activity; the explicit finish and the slide-right transition
     * follow it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    /**
     * Closes the dialog before the window goes away, so it is not left attached to a finished
     * activity.
     */
    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    /**
     * Shared close step for every request path. It does nothing when the dialog is missing or
     * hidden, and it swallows any exception from dismissing.
     */
    private fun dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog!!.isShowing) {
                if (pDialog != null) {
                    pDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Queries buses for one route and date, turns each row into a BusSchedule, and opens
     * FindBusActivity with the list and the route details. An empty list still opens that screen
     * without the bus bundle. A parse failure opens it using the response's terminal objects
     * instead. Only a false "Success" or a network error keeps the user here.
     */
    fun fetchParticularSchedule(departure_code: String, arrival_code: String, date: String?) {
        if (pDialog != null) {
            pDialog!!.show()
        }
        // A null or empty date falls back to the picked display date.
        val dates: String = if (StringUtils.isEmpty(date)) {
            pickUpDateString
        } else {
            date!!
        }
        // The server form of that day, from the date lists, which pair both forms by index.
        val dateNumber = mDates.get_Server_Date().getOrNull(mDates.get_Date().indexOf(dates)) ?: dates
        // The URL sends the display date; the server form goes only into the "date_String" extra.
        // For example, with display ["A", "B"] and server ["a", "b"], a date of "B" sits at index
        // 1 and gives "b". A date missing from the display list gives index -1, getOrNull returns
        // null, and the display date itself is used.
        val url =
            Config.Base_Url_Phone_API_2 + "api/schedule/offeredBussesWithDBDV2?UserId=" + mDaewooUser?.getPD_Number() + "&UserType=" + mDaewooUser?.getUSER_TYPE() + "&Departure=" + departure_code + "&Arrival=" + arrival_code + "&Date=" + dates + "&sortBy="
        val request = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { response ->
                try {
                    val success = response.getBoolean("Success")
                    if (success) {
                        val responseArray = response.getJSONArray("Response")
                        // The certificate settings apply to the whole response. The defaults are:
                        // not valid, empty texts, and booking allowed. Each key that is present
                        // replaces its default, and the results are copied unchanged into every
                        // row below.
                        val covidCertificateConfirmation =
                            response.has("CovidCertificateConfirmation")
                        var covidValid = false
                        var covidText = ""
                        var covidWarning = ""
                        var covidHeader = ""
                        var covidProcede = true
                        if (covidCertificateConfirmation) {
                            val covidObj: JSONObject =
                                response.getJSONObject("CovidCertificateConfirmation");
                            if (covidObj != null) {
                                if (covidObj.has("Valid")) {
                                    covidValid = covidObj.optBoolean("Valid")
                                }
                                if (covidObj.has("Heading")) {
                                    covidHeader = covidObj.optString("Heading")
                                }
                                if (covidObj.has("Text")) {
                                    covidText = covidObj.optString("Text")
                                }
                                if (covidObj.has("WarningText")) {
                                    covidWarning = covidObj.optString("WarningText")
                                }
                                if (covidObj.has("BookingAllowedNonCertified")) {
                                    covidProcede = covidObj.optBoolean("BookingAllowedNonCertified")
                                }
                            }
                        }

                        val mBusScheduleArray = ArrayList<BusSchedule>()
                        val count = responseArray.length()
                        // Keeps the last known bus type for rows without one
                        var mBustype = ""
                        // Each row gets a new BusSchedule, filled field by field. A null key skips
                        // its setter, so the row keeps whatever that field held when it was
                        // constructed.
                        for (i in 0 until count) {
                            busSchedule = BusSchedule()

                            val scheduleObject =  responseArray.getJSONObject(i)
                            // Only rows with a bus type refresh the alias names, route info, ETA
                            // and route text. These values also go into the activity fields, so a
                            // later row without a bus type leaves the fields unchanged and gets
                            // none of them set on its own BusSchedule.
                            if (!scheduleObject.isNull("BUSTYPE")) {
                                mBustype =
                                    scheduleObject.getString("BUSTYPE")
                                departureString =
                                    scheduleObject.getString("DEPARTURE_NAME_ALIAS")
                                arrivalString =
                                    scheduleObject.getString("ARRIVAL_NAME_ALIAS")
                                routeStepInfo =
                                    scheduleObject.getString("ROUTESTEPINFO")
                                busSchedule?.setRouteStepInfo(
                                    routeStepInfo
                                )

                                busSchedule?.setSDep(departureString)

                                busSchedule?.setSArri(
                                    arrivalString
                                )
                                mEstimatedTime =
                                    scheduleObject.getString("ETA")
                                via = scheduleObject.getString("BUS_VIA")
                                busSchedule?.setVia(via)
                                busSchedule?.setETA(mEstimatedTime)
                                busSchedule?.setBUS_TYPE(
                                    mBustype
                                )
                            }

                            // Colors alternate by row index, and the last known bus type picks the
                            // discount shade. For example, row 0 with "Discount X" gets
                            // discount_color, row 1 with "Standard" gets item_two, and row 2
                            // without BUSTYPE still counts as "Standard" and gets item_one.
                            if (i % 2 == 0) {
                                if (mBustype.contains("Discount")) {
                                    busSchedule!!.setROW_COLOR(
                                        ContextCompat.getColor(
                                            this@SelectDepartureArrivalActivity,
                                            R.color.discount_color
                                        )
                                    )
                                } else {
                                    busSchedule!!.setROW_COLOR(
                                        ContextCompat.getColor(
                                            this@SelectDepartureArrivalActivity,
                                            R.color.item_one
                                        )
                                    )
                                }
                            } else {
                                if (mBustype.contains("Discount")) {
                                    busSchedule!!.setROW_COLOR(
                                        ContextCompat.getColor(
                                            this@SelectDepartureArrivalActivity,
                                            R.color.discount_color_two
                                        )
                                    )
                                } else {
                                    busSchedule!!.setROW_COLOR(
                                        ContextCompat.getColor(
                                            this@SelectDepartureArrivalActivity,
                                            R.color.item_two
                                        )
                                    )
                                }
                            }
                            if (!scheduleObject.isNull("RESERVATIONDATE")) {
                                busSchedule!!.set_RESERVATIONDATE(
                                    scheduleObject.getString("RESERVATIONDATE")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_CODE")) {
                                busSchedule!!.setSCHEDULE_CODE(
                                    scheduleObject.getString(
                                        "SCHEDULE_CODE"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("DEPARTURE_SEQ")) {
                                busSchedule!!.setDEPARTURE_SEQ(
                                    scheduleObject.getInt("DEPARTURE_SEQ")
                                )
                            }
                            if (!scheduleObject.isNull("ARRIVAL_SEQ")) {
                                busSchedule!!.setARRIVAL_SEQ(
                                    scheduleObject.getInt("ARRIVAL_SEQ")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_ROUTE")) {
                                busSchedule!!.setSCHEDULE_ROUTE(
                                    scheduleObject.getInt("SCHEDULE_ROUTE")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_ROUTE_NAME")) {
                                busSchedule!!.setSCHEDULE_ROUTE_NAME(
                                    scheduleObject.getString(
                                        "SCHEDULE_ROUTE_NAME"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_DEPARTURE_TIME")) {
                                busSchedule!!.setSCHEDULE_DEPARTURE_TIME(
                                    scheduleObject.getString(
                                        "SCHEDULE_DEPARTURE_TIME"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_ARRIVAL_TIME")) {
                                busSchedule!!.setSCHEDULE_ARRIVAL_TIME(
                                    scheduleObject.getString(
                                        "SCHEDULE_ARRIVAL_TIME"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_DEPARTURE_TIME_F")) {
                                busSchedule!!.setFORMATTED_DEPARTURE_TIME_(
                                    scheduleObject.getString(
                                        "SCHEDULE_DEPARTURE_TIME_F"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_ARRIVAL_TIME_F")) {
                                busSchedule!!.setFORMATTED_ARRIVAL_TIME_(
                                    scheduleObject.getString(
                                        "SCHEDULE_ARRIVAL_TIME_F"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("TDAY")) {
                                busSchedule!!.setTime_Dat(
                                    scheduleObject.getInt("TDAY")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_TIMECODE")) {
                                busSchedule!!.setSCHEDULE_TIMECODE(
                                    scheduleObject.getInt("SCHEDULE_TIMECODE")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_BUSTYPE")) {
                                busSchedule!!.setSCHEDULE_BUSTYPE(
                                    scheduleObject.getInt("SCHEDULE_BUSTYPE")
                                )
                            }
                            if (!scheduleObject.isNull("SCHEDULE_EXTRA")) {
                                busSchedule!!.setSCHEDULE_EXTRA(
                                    scheduleObject.getString("SCHEDULE_EXTRA")
                                )
                            }
                            if (!scheduleObject.isNull("DEPARTURE")) {
                                busSchedule!!.setSHORT_DEPARTURE_NAME(
                                    scheduleObject.getString("DEPARTURE")
                                )
                            }
                            if (!scheduleObject.isNull("ARRIVAL")) {
                                busSchedule!!.setSHORT_ARRIVAL_NAME(
                                    scheduleObject.getString("ARRIVAL")
                                )
                            }
                            if (!scheduleObject.isNull("FARE_FARE")) {
                                busSchedule!!.setFARE_FARE(
                                    scheduleObject.getInt("FARE_FARE")
                                )
                            }
                            if (!scheduleObject.isNull("FARE_Y")) {
                                busSchedule!!.setFare_Y(
                                    scheduleObject.getInt("FARE_Y")
                                )
                            }
                            if (!scheduleObject.isNull("BUSTYPE_NAME")) {
                                busSchedule!!.setBUSTYPE_NAME(
                                    scheduleObject.getString("BUSTYPE_NAME")
                                )
                            }
                            if (!scheduleObject.isNull("BUSTYPE_SEATS")) {
                                busSchedule!!.setBUSTYPE_SEATS(
                                    scheduleObject.getInt("BUSTYPE_SEATS")
                                )
                            }
                            // Without a staff seat count, 34-seat buses default to 3
                            if (!scheduleObject.isNull("STAFF_SEAT")) {
                                busSchedule!!.setSTAFF_SEAT(
                                    scheduleObject.getInt("STAFF_SEAT")
                                )
                            }else {
                                // With no staff figure, any seat count other than 34 sets nothing
                                // here.
                                if (scheduleObject.getInt("BUSTYPE_SEATS") == 34) {
                                    busSchedule!!.setSTAFF_SEAT(3)
                                }
                            }
                            if (!scheduleObject.isNull("RTIME")) {
                                busSchedule!!.setR_time(
                                    scheduleObject.getInt("RTIME")
                                )
                            }
                            if (!scheduleObject.isNull("AVAILABLE")) {
                                busSchedule!!.setAVAILABLE(
                                    scheduleObject.getInt("AVAILABLE")
                                )
                            }
                            if (!scheduleObject.isNull("RESERVED")) {
                                busSchedule!!.setRESERVED(
                                    scheduleObject.getInt("RESERVED")
                                )
                            }
                            if (!scheduleObject.isNull("DELIVERED")) {
                                busSchedule!!.setDELIVERED(
                                    scheduleObject.getInt("DELIVERED")
                                )
                            }
                            if (!scheduleObject.isNull("CURRENT_OPEN")) {
                                busSchedule!!.setCURRENT_OPEN(
                                    scheduleObject.getString(
                                        "CURRENT_OPEN"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("TRIP_STATUS")) {
                                busSchedule!!.setTRIP_STATUS(
                                    scheduleObject.getString(
                                        "TRIP_STATUS"
                                    )
                                )
                            }
                            // This runs after the alternating colors above, so a "DROP" trip
                            // status, in any case, overrides them with red_color.
                            if ((scheduleObject.getString("TRIP_STATUS")
                                    .equals("DROP", ignoreCase = true))
                            ) {
                                busSchedule!!.setROW_COLOR(
                                    ContextCompat.getColor(
                                        this@SelectDepartureArrivalActivity,
                                        R.color.red_color
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("DEPARTURE_NAME")) {
                                busSchedule!!.setFULL_DEPARTURE_NAME(
                                    scheduleObject.getString(
                                        "DEPARTURE_NAME"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("ARRIVAL_NAME")) {
                                busSchedule!!.setFULL_ARRIVAL_NAME(
                                    scheduleObject.getString(
                                        "ARRIVAL_NAME"
                                    )
                                )
                            }
                            if (!scheduleObject.isNull("STAFF_GENDER")) {
                                busSchedule!!.setSTAFF_GENDER(
                                    scheduleObject.getString(
                                        "STAFF_GENDER"
                                    )
                                )
                            }
                            // The discount and certificate setters share one try. A bad value in
                            // one discount field skips the fields after it, including the
                            // certificate ones, yet the row is still added below.
                            try {
                                if (!scheduleObject.isNull("DBD_ISDISCOUNT")) {
                                    // The discount flag, seats left and discount amount are stored
                                    // as text through string concatenation; for example, true
                                    // becomes "true" and 15 becomes "15".
                                    busSchedule!!.setDbdIsDiscount(
                                        "" + scheduleObject.getBoolean(
                                            "DBD_ISDISCOUNT"
                                        )
                                    )
                                }
                                if (!scheduleObject.isNull("DBD_SEATSLEFT")) {
                                    busSchedule!!.setDbdSeatsLeft(
                                        "" + scheduleObject.getInt(
                                            "DBD_SEATSLEFT"
                                        )
                                    )
                                }
                                if (!scheduleObject.isNull("DBD_DISCOUNTAMOUNT")) {
                                    busSchedule!!.setDbdDiscountedAmount(
                                        "" + scheduleObject.getInt(
                                            "DBD_DISCOUNTAMOUNT"
                                        )
                                    )
                                }
                                if (!scheduleObject.isNull("IS_DYN_DISCOUNT")) {
                                    busSchedule!!.setSetIS_DYN_DISCOUNT(
                                        scheduleObject.getBoolean(
                                            "IS_DYN_DISCOUNT"
                                        )
                                    )
                                }
                                if (!scheduleObject.isNull("DYN_DISCOUNT_AMOUNT")) {
                                    busSchedule!!.setDynDiscountAmount(
                                        scheduleObject.getInt(
                                            "DYN_DISCOUNT_AMOUNT"
                                        )
                                    )
                                }
                                busSchedule?.setCovidValid(covidValid)
                                busSchedule?.setCovidProceed(covidProcede)
                                busSchedule?.setmCovidTitle(covidText)
                                busSchedule?.setmCovidHeader(covidHeader)
                                busSchedule?.setmCovidWarning(covidWarning)
                            } catch (ex: Exception) {

                            }
                            // Every row that reaches this line is added, so the list keeps the
                            // response order.
                            mBusScheduleArray.add(busSchedule!!)
                        }
                        // Both branches start FindBusActivity with the route, date and name
                        // extras. Only this branch adds the parsed buses and "RouteStepInfo", and
                        // it sends the alias names from the last row that had a bus type.
                        if (mBusScheduleArray.size > 0) {
                            val mItent =
                                Intent(this@SelectDepartureArrivalActivity, FindBusActivity::class.java)
                            val mBundle = Bundle()
                            // putParcelableArrayList requires BusSchedule to be Parcelable; the
                            // whole list travels in the intent extras.
                            mBundle.putParcelableArrayList("_Avaliable_Buses", mBusScheduleArray)
                            mItent.putExtra("_From_Book_A_Bus_Activity", true)
                            mItent.putExtra("date", dates)
                            mItent.putExtra("departureid", departure_code)
                            mItent.putExtra(
                                "arrivalid",
                                arrival_code
                            )
                            // "date_String" carries the server form of the date, while "date"
                            // carries the display form.
                            mItent.putExtra("date_String", dateNumber)
                            mItent.putExtra("refreshmentStatus", refreshmentStatus)
                            mItent.putExtra("bookseat", bookOrBuy)
                            mItent.putExtra("depart", mDepartureName)
                            mItent.putExtra("arrival", mArrivalName)

                            mItent.putExtra("s_depart", departureString)
                            mItent.putExtra("s_arrival", arrivalString)
                            mItent.putExtra("ETA", mEstimatedTime)
                            mItent.putExtra("s_date", mStartDate)
                            mItent.putExtra("e_date", mEndDate)
                            mItent.putExtra("RouteStepInfo", routeStepInfo)
                            mItent.putExtras(mBundle)
                            dismissProgressDialog()
                            startActivity(mItent)
                        } else {
                            // With no rows, the aliases come from mSourceTerminal and
                            // mDestinationTerminal, which only an earlier parse failure fills, and
                            // the added bundle is empty.
                            val mItent =
                                Intent(this@SelectDepartureArrivalActivity, FindBusActivity::class.java)
                            val mBundle = Bundle()
                            mItent.putExtra("_From_Book_A_Bus_Activity", true)
                            mItent.putExtra("date", dates)
                            mItent.putExtra("departureid", departure_code)
                            mItent.putExtra("arrivalid", arrival_code)
                            mItent.putExtra("date_String", dateNumber)
                            mItent.putExtra("refreshmentStatus", refreshmentStatus)
                            mItent.putExtra("bookseat", bookOrBuy)
                            mItent.putExtra("depart", mDepartureName)
                            mItent.putExtra("arrival", mArrivalName)
                            mItent.putExtra("s_depart", mSourceTerminal)
                            mItent.putExtra("s_arrival", mDestinationTerminal)
                            mItent.putExtra("ETA", mEstimatedTime)
                            mItent.putExtra("s_date", mStartDate)
                            mItent.putExtra("e_date", mEndDate)
                            mItent.putExtras(mBundle)
                            dismissProgressDialog()
                            startActivity(mItent)
                        }
                        isResponseAvailable = true
                    } else if (!response.isNull("Info")) {
                        // A false "Success" shows "Info" when present and keeps the user on this
                        // screen.
                        isResponseAvailable = true
                        Utils.TOAST_ERROR(
                            this@SelectDepartureArrivalActivity,
                            "" + response.getString("Info")
                        )
                        dismissProgressDialog()
                    } else {
                        Utils.TOAST_ERROR(this@SelectDepartureArrivalActivity, "Unable to find routes for given destinations. Please try again.")
                        dismissProgressDialog()
                    }
                } catch (e: Exception) {
                    // On a parse failure, open the results screen with the terminals the server reported
                    var sourceTerminalLongName: String? = null
                    var arrivalTerminalLongName: String? = null
                    // The aliases and long names are read in turn. A missing object stops the
                    // reads, so fields set before the failure keep their new values, and the rest
                    // stay as they were; the long names stay null.
                    try {
                        mSourceTerminal = response.getJSONObject("SourceTerminal")
                            .getString("Terminal_Alias").toString()
                        mDestinationTerminal =
                            response.getJSONObject("DestinationTerminal")
                                .getString("Terminal_Alias").toString()
                        sourceTerminalLongName =
                            response.getJSONObject("SourceTerminal")
                                .getString("Terminal_Name").toString()
                        arrivalTerminalLongName =
                            response.getJSONObject("DestinationTerminal")
                                .getString("Terminal_Name").toString()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val intent = Intent(
                        this@SelectDepartureArrivalActivity,
                        FindBusActivity::class.java
                    )
                    val mBundle = Bundle()
                    intent.putExtra("_From_Book_A_Bus_Activity", true)
                    intent.putExtra("date", dates)
                    intent.putExtra("departureid", departure_code)
                    intent.putExtra("arrivalid", arrival_code)
                    intent.putExtra("date_String", dateNumber)
                    intent.putExtra("refreshmentStatus", refreshmentStatus)
                    intent.putExtra("bookseat", bookOrBuy)
                    // The long names from the response take the place of the picked names here,
                    // and they are null when they could not be read.
                    intent.putExtra("depart", sourceTerminalLongName)
                    intent.putExtra("arrival", arrivalTerminalLongName)
                    intent.putExtra("s_depart", mSourceTerminal)
                    intent.putExtra("s_arrival", mDestinationTerminal)
                    intent.putExtra("ETA", mEstimatedTime)
                    intent.putExtra("s_date", mStartDate)
                    intent.putExtra("e_date", mEndDate)
                    intent.putExtras(mBundle)
                    startActivity(intent)
                    isResponseAvailable = true
                    dismissProgressDialog()
                }
            },
            { error ->
                isResponseAvailable = true
                // A network error shows a toast and keeps the user on this screen.
                Toast.makeText(
                    this@SelectDepartureArrivalActivity,
                    "Unable to find routes for given destinations. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
                dismissProgressDialog()
            }
        ) {}
        request.setRetryPolicy(
            DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Utils._IS_SEAT_BOOK and Utils._IS_PAY_CLICK are checked on every return to this screen.
     * Either flag, when set, is cleared and closes the screen, so each flag acts only once.
     */
    override fun onResume() {
        super.onResume()
        if (Utils._IS_SEAT_BOOK) {
            Utils._IS_SEAT_BOOK = false
            finish()
        }
        if (Utils._IS_PAY_CLICK) {
            Utils._IS_PAY_CLICK = false
            finish()
        }
    }


    /**
     * Loads the user's recent searches into a horizontal list. The request shows the shared
     * dialog, and in this method only the parse-failure and network-error paths close it.
     */
    private fun recentHistory() {
        // A fresh list on each call, so entries from a previous load are not kept.
        mHistoryArrayList = ArrayList()
        mHistoryArrayList!!.clear()
        val url = Config.SEARCH_HISTORY_URL + "?userId=" + mDaewooUser?.getPD_Number() + "&userType=" + mDaewooUser?.getUSER_TYPE()
        if (pDialog != null) {
            pDialog!!.show()
        }
        val historyRequest = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { response ->
                try {
                    val success = response.getBoolean("Success")
                    // The label is hidden first and shown again only when there is at least one
                    // entry, so an empty or failed result leaves it hidden.
                    binding.mRecentHistoryLabel.visibility = View.GONE
                    if (success) {
                        val historyArray = response.getJSONArray("SearchHistory")
                        if (historyArray.length() > 0) {
                            binding.mRecentHistoryLabel.visibility = View.VISIBLE
                        }
                        for (i in 0 until historyArray.length()) {
                            val depId = historyArray.getJSONObject(i).getString("DepartureId")
                            // Ids arrive as strings and are parsed to ints. A non-numeric id
                            // throws, and the catch stops building the list, leaving the adapter
                            // unset.
                            val departureId: Int = Integer.parseInt(depId)
                            val arrid = historyArray.getJSONObject(i).getString("ArrivalId")
                            val arrivalID: Int = Integer.parseInt(arrid)
                            val travelDate = historyArray.getJSONObject(i).getString("TravelDate")
                            val mDeparture = historyArray.getJSONObject(i).getString("Departure")
                            val mArrival = historyArray.getJSONObject(i).getString("Arrival")
                            mHistoryArrayList!!.add(
                                Search_history_model(
                                    departureId,
                                    arrivalID,
                                    travelDate,
                                    mDeparture,
                                    mArrival
                                )
                            )
                        }
                        // Each success builds a new adapter over the filled list.
                        searchHistoryAdapter =
                            SearchHistoryAdapter(
                                this@SelectDepartureArrivalActivity,
                                mHistoryArrayList
                            )
                        // A horizontal LinearLayoutManager makes recent searches scroll sideways.
                        val mLayoutManager: RecyclerView.LayoutManager =
                            LinearLayoutManager(this@SelectDepartureArrivalActivity, RecyclerView.HORIZONTAL, false)
                        binding.searchHistory.layoutManager = mLayoutManager
                        binding.searchHistory.itemAnimator = DefaultItemAnimator()
                        binding.searchHistory.adapter = searchHistoryAdapter
                    } else {
                        binding.mRecentHistoryLabel.visibility = View.GONE
                    }
                } catch (ex: Exception) {
                    dismissProgressDialog()
                }
            },
            { error -> dismissProgressDialog() }
        ) {}
        historyRequest.setRetryPolicy(
            DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        AppController.getInstance().addToRequestQueue(historyRequest)
    }


}

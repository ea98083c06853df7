/*
 * Home screen that builds a grid menu from the stored user, hosts the settings fragment in an
 * overlay container, and fetches app settings and the user's booking messages over Volley.
 * onCreate picks the twelve-item menu only when the stored user's active equals "Active",
 * otherwise four items. The network loads start only if a connection is detected, and messages
 * also need a stored user. Both error listeners are empty, so a failed request leaves the earlier
 * settings in place and the message list without an adapter.
 */
package com.valreza.ticketing.revamping

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.AppUtils
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.BookingNotificationAdapter
import com.valreza.ticketing.adapter.Show_Main_List_Adapter2
import com.valreza.ticketing.databinding.NewHomeScreenBinding
import com.valreza.ticketing.fragment.SettingFragment
import com.valreza.ticketing.interfaces.ItemClickListener
import com.valreza.ticketing.model.AppSetting
import com.valreza.ticketing.model.BookingMessage
import com.valreza.ticketing.model.Item
import com.valreza.ticketing.ui.DependantsActivity
import com.valreza.ticketing.ui.RefundOptions
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class NewHomeScreen : AppCompatActivity(), ItemClickListener {
    /**
     * Set in onCreate before any listener is registered or request is sent.
     */
    lateinit var binding: NewHomeScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewHomeScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnProfile.setOnClickListener {
            // The container is shown before the fragment is added; the back-stack listener below
            // hides it again.
            binding.fragmentContainer.visibility = View.VISIBLE
            // addToBackStack lets Back pop the fragment instead of finishing the activity.
            supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, SettingFragment()).addToBackStack(null).commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            // Hides the overlay once the last fragment is popped, so the menu underneath can be
            // used again.
            if (supportFragmentManager.backStackEntryCount == 0) binding.fragmentContainer.visibility = View.GONE
        }
        binding.btnNotificationSettings.setOnClickListener { startActivity(Intent(this, NotificationSettingsActivity::class.java)) }
        binding.btnFamilyMembers.setOnClickListener { startActivity(Intent(this, DependantsActivity::class.java)) }

        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        val items = ArrayList<Item>()
        // Exact, case-sensitive match: a null user, or active "active", falls through to the
        // four-item list.
        if (user != null && user.active == "Active") {
            items.add(Item("Book Seats", R.drawable.ic_menu_book_seats))
            items.add(Item("Buy Tickets", R.drawable.ic_menu_buy_tickets))
            items.add(Item("Buy Pre-Booked", R.drawable.ic_menu_buy_pre_booked))
            items.add(Item("My Bookings", R.drawable.ic_menu_my_bookings))
            items.add(Item("My Tickets", R.drawable.ic_menu_my_tickets))
            items.add(Item("Traveling History", R.drawable.ic_menu_traveling_history))
            items.add(Item("Wallet ( PKR )", R.drawable.ic_menu_wallet))
            items.add(Item("Payment Options", R.drawable.ic_menu_payment_options))
            items.add(Item("Fastex Tracking", R.drawable.ic_menu_fastex_tracking))
            items.add(Item("Complaint", R.drawable.ic_menu_complaint))
            items.add(Item("Refund", R.drawable.ic_menu_refund))
            items.add(Item("Refund Status", R.drawable.ic_menu_refund_status))
        } else {
            items.add(Item("Book-Buy Seats", R.drawable.ic_menu_book_buy_seats))
            items.add(Item("Buy Pre-Booked Seats", R.drawable.ic_menu_buy_pre_booked_seats))
            items.add(Item("My Bookings", R.drawable.ic_menu_my_bookings))
            items.add(Item("My Tickets", R.drawable.ic_menu_my_tickets))
        }
        // Three columns: twelve items fill four rows, while four items fill one full row plus one.
        binding.rvMenu.layoutManager = GridLayoutManager(this, 3)
        binding.rvMenu.adapter = Show_Main_List_Adapter2(this, items)
        binding.rvMessages.layoutManager = LinearLayoutManager(this)

        if (Utils.DETECT_INTERNET_CONNECTION(this)) {
            loadSettings()
            // The "" + prefix turns a null PD_Number into the text "null" instead of throwing.
            if (user != null) loadMessages("" + user.PD_Number)
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
        }
    }

    private fun loadSettings() {
        val request = object : JsonObjectRequest(Request.Method.GET, AppUtils.settingUrl, null,
            Response.Listener<JSONObject> { response ->
                val array = response.optJSONArray("Settings")
                // Both a true Success and a present Settings array are needed; otherwise the
                // stored settings are left as they were.
                if (response.optBoolean("Success") && array != null) {
                    val settings = ArrayList<AppSetting>()
                    for (i in 0 until array.length()) {
                        val s = array.getJSONObject(i)
                        // SettingValue becomes 1 only for the string "1"; anything else, including
                        // a missing key, becomes 0, and a missing SettingId reads as 0.
                        settings.add(AppSetting(s.optInt("SettingId"), if (s.optString("SettingValue") == "1") 1 else 0, s.optString("SettingMessage")))
                    }
                    // Replaces the list held on AppController as a whole rather than merging into
                    // it.
                    AppController.appSettings = settings
                    // Only the first setting's message is copied; an empty list sets Config.BK_MSG
                    // to null.
                    Config.BK_MSG = settings.firstOrNull()?.settingMessage
                }
            }, Response.ErrorListener { }) {}
        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    private fun loadMessages(userId: String) {
        val request = object : JsonObjectRequest(Request.Method.GET, Config.Base_Url_Phone_API_2 + "api/booking/getMessages?userId=" + userId, null,
            Response.Listener<JSONObject> { response ->
                val array = response.optJSONArray("Messages")
                if (response.optBoolean("Success") && array != null) {
                    // The TypeToken keeps the BookingMessage element type, which a plain ArrayList
                    // class would lose to erasure.
                    val messages: ArrayList<BookingMessage> = Gson().fromJson(array.toString(), object : TypeToken<ArrayList<BookingMessage>>() {}.type)
                    // A fresh adapter is set only on success; otherwise the message list shows
                    // nothing.
                    binding.rvMessages.adapter = BookingNotificationAdapter(this, messages)
                }
            }, Response.ErrorListener { }) {}
        // Same retry setup as loadSettings, but with a 20-second timeout.
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Ignores position: any callback reaching here opens RefundOptions.
     */
    override fun onItemClick(position: Int) {
        startActivity(Intent(this, RefundOptions::class.java))
    }
}

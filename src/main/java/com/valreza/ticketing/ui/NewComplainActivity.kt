/*
 * Collects a complaint with a category and a terminal and posts it to the server. Tapping either
 * field fetches a fresh list and shows it in ShowComplainDataSheet. onItemClick then fills the
 * field that matches the dataType it receives. submit sends the stored user's id, both picks and
 * the complaint text in one JSON body.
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
import com.valreza.ticketing.databinding.NewComplainActivityBinding
import com.valreza.ticketing.interfaces.UserDataClickListener
import com.valreza.ticketing.sheets.ShowComplainDataSheet
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class NewComplainActivity : AppCompatActivity(), UserDataClickListener {
    lateinit var binding: NewComplainActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Kept so onItemClick can dismiss the sheet after a pick.
     */
    private var dataSheet: ShowComplainDataSheet? = null
    /**
     * Stays empty until picked. submit sends these values as they are, since it checks only the
     * complaint text.
     */
    private var category = ""
    private var terminal = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewComplainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.txtCategory.setOnClickListener { pickData(Config.Base_Url_Phone_API_2 + "api/complaint/getCategories", 1) }
        binding.txtTerminal.setOnClickListener { pickData(Config.Base_Url_Phone_API_2 + "api/terminal/getDepartures?pDoPFrc=0", 2) }
        binding.btnSubmit.setOnClickListener { submit() }
    }

    /** dataType 1: complaint categories (plain names); 2: terminals (TERMINAL_NAME of each). */
    private fun pickData(url: String, dataType: Int) {
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                // optJSONArray returns null for a missing or non-array value, so the sheet opens
                // only when this is an array and Success is true.
                val array = response.optJSONArray("Response")
                if (response.optBoolean("Success") && array != null) {
                    val names = ArrayList<String>()
                    for (i in 0 until array.length()) {
                        // Categories arrive as plain strings, while terminals arrive as objects
                        // whose TERMINAL_NAME is listed; a missing name becomes an empty string.
                        names.add(if (dataType == 1) array.getString(i) else array.getJSONObject(i).optString("TERMINAL_NAME"))
                    }
                    // Each fetch creates a new sheet and hands it the names along with dataType.
                    dataSheet = ShowComplainDataSheet(names, dataType)
                    dataSheet?.show(supportFragmentManager, ShowComplainDataSheet.TAG)
                } else {
                    Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                }
            }, Response.ErrorListener { pDialog?.dismiss() }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    override fun onItemClick(position: Int, value: String, dataType: Int) {
        // Any dataType other than 1 counts as a terminal pick.
        if (dataType == 1) {
            category = value
            binding.txtCategory.text = value
        } else {
            terminal = value
            binding.txtTerminal.text = value
        }
        // Closes the sheet once the choice has been copied into its field.
        dataSheet?.dismiss()
    }

    private fun submit() {
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        val complaint = binding.edtComplaint.text.toString().trim()
        when {
            !Utils.DETECT_INTERNET_CONNECTION(this) -> Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            // The connection is checked first; an empty complaint is the only input that blocks
            // the request.
            complaint.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "Please write your complaint.")
            else -> {
                val body = JSONObject()
                // With no stored user the value is null, and Android's JSONObject.put drops a key
                // given null, so the body then has no userId.
                body.put("userId", user?.PD_Number)
                body.put("category", category)
                body.put("terminal", terminal)
                body.put("complaint", complaint)
                pDialog?.show()
                val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_Phone_API_2 + "api/complaint/add", body,
                    Response.Listener<JSONObject> { response ->
                        pDialog?.dismiss()
                        // The server's Response text is shown whether or not Success is set; a
                        // network error only hides the dialog.
                        Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                    }, Response.ErrorListener { pDialog?.dismiss() }) {}
                request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                AppController.getInstance().addToRequestQueue(request)
            }
        }
    }
}

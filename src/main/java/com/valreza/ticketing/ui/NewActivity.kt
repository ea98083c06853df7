/*
 * Edits one field of the stored user: the name when "flg" is true, the mobile number otherwise.
 * The field is prefilled from the user kept in shared preferences. save sends an update carrying
 * both fields, and after a successful reply it writes the new value back to that stored user and
 * closes the screen.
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
import com.valreza.ticketing.databinding.NewActivityBinding
import com.valreza.ticketing.utils.Utils
import com.valreza.ticketing.webservices.WebServices

import org.json.JSONObject

class NewActivity : AppCompatActivity() {
    lateinit var binding: NewActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Set in onCreate. It decides the hint, the prefilled value, the empty-field message and which
     * field save replaces.
     */
    private var isName = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        isName = intent.getBooleanExtra("flg", false)
        binding.txtTitle.text = intent.getStringExtra("title")
        binding.edtValue.hint = if (isName) "User name" else "Mobile number"
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        // With no stored user, the field starts empty.
        binding.edtValue.setText(if (isName) user?.get_User_Name() else user?.get_Cell_Number())
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }
    }

    private fun save() {
        // Read again at save time, so the update uses the stored copy as it is now.
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        val value = binding.edtValue.text.toString().trim()
        when {
            !Utils.DETECT_INTERNET_CONNECTION(this) -> Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            // A missing stored user blocks the request, and past this branch the compiler treats
            // user as non-null.
            user == null -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.guest_user_login))
            value.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(if (isName) R.string.enter_name else R.string.enter_mobile))
            else -> {
                // Only the edited field takes the new value; the other is copied from the stored
                // user so the update keeps it.
                val name = if (isName) value else "" + user.get_User_Name()
                val cell = if (isName) "" + user.get_Cell_Number() else value
                // An empty or missing email is sent as the literal "nil".
                val email = if (user.get_User_Email().isNullOrEmpty()) "nil" else user.get_User_Email()
                val url = WebServices.UPDATE_USER(this, user.daewoo_no ?: "", name, cell, email, user.getUSER_TYPE() ?: "")
                pDialog?.show()
                val request = object : JsonObjectRequest(Request.Method.GET, url, null,
                    Response.Listener<JSONObject> { response ->
                        pDialog?.dismiss()
                        if (response.optBoolean("Success")) {
                            // The stored user changes only after the server reports Success, so a
                            // refused update leaves the saved profile as it was.
                            user.set_User_Name(name)
                            user.set_Cell_Number(cell)
                            Utils.SAVE_USER_TO_SHAREDPREFS(this, user)
                            Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.Successfully))
                            finish()
                        } else {
                            // Any reply without Success shows the slow-internet message; a network
                            // error only hides the dialog.
                            Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.slow_internet))
                        }
                    }, Response.ErrorListener { pDialog?.dismiss() }) {}
                request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                AppController.getInstance().addToRequestQueue(request)
            }
        }
    }
}

/*
 * Completes a registration from the name, email and password typed on this screen. These are
 * combined with the mobile, DValue, pin and networkcode values received as intent extras. register
 * validates the fields, posts them all in one JSON body, and on success opens the login screen and
 * closes this one.
 */
package com.valreza.ticketing.ui

import android.content.Intent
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
import com.valreza.ticketing.databinding.UserRegistrationPhase3ActivityBinding
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class UserRegistrationPhase3Activity : AppCompatActivity() {
    lateinit var binding: UserRegistrationPhase3ActivityBinding
    private var pDialog: SweetAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserRegistrationPhase3ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnRegister.setOnClickListener { register() }
    }

    private fun register() {
        // Name and email are trimmed but the password is not, so spaces inside or around a
        // password are sent as typed.
        val name = binding.edtName.text.toString().trim()
        val email = binding.edtEmail.text.toString().trim()
        val password = binding.edtPassword.text.toString()
        // Only the first failing check shows its message: with no network and an empty name, only
        // the no-internet toast appears.
        when {
            !Utils.DETECT_INTERNET_CONNECTION(this) -> Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            name.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "Please enter your name.")
            email.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "Please enter your email.")
            password.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "Please enter your password.")
            else -> {
                val body = JSONObject()
                // Forwarded unchanged; a missing extra is null, and put then leaves that key out
                // of the body.
                body.put("mobile", intent.getStringExtra("mobile"))
                body.put("DValue", intent.getStringExtra("DValue"))
                body.put("pin", intent.getStringExtra("pin"))
                body.put("networkcode", intent.getStringExtra("networkcode"))
                body.put("name", name)
                body.put("email", email)
                body.put("password", password)
                pDialog?.show()
                val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_User_2 + "api/daewooauth/v2/register", body,
                    Response.Listener<JSONObject> { response ->
                        pDialog?.dismiss()
                        // The server's message is toasted whatever the outcome.
                        Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                        if (response.optBoolean("Success")) {
                            // finish() removes this step, so back from the login screen does not
                            // return here.
                            startActivity(Intent(this, UserLoginActivity::class.java))
                            finish()
                        }
                    }, Response.ErrorListener { pDialog?.dismiss() }) {}
                // Each attempt waits up to 20 seconds, with Volley's default retries and backoff.
                request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                AppController.getInstance().addToRequestQueue(request)
            }
        }
    }
}

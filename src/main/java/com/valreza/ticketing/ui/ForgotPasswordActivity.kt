/*
 * Sends a forgot-password request for the mobile number typed in and shows the server's reply. The
 * number is trimmed and checked, a POST with a JSON body goes out, and the progress dialog stays
 * up until Volley calls back.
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
import com.valreza.ticketing.databinding.ForgotPasswordActivityBinding
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class ForgotPasswordActivity : AppCompatActivity() {
    lateinit var binding: ForgotPasswordActivityBinding
    /**
     * A non-cancelable progress dialog, shown during the request and dismissed in both callbacks.
     */
    private var pDialog: SweetAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ForgotPasswordActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSubmit.setOnClickListener { sendRequest() }
    }

    private fun sendRequest() {
        // Trimmed, so a field holding only spaces counts as empty.
        val mobile = binding.edtMobile.text.toString().trim()
        // The connection is checked before the field, so a missing network is reported ahead of an
        // empty number.
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
        } else if (mobile.isEmpty()) {
            Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.enter_mobile))
        } else {
            val body = JSONObject()
            body.put("mobile", mobile)
            pDialog?.show()
            val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_User_2 + "api/daewooauth/v2/forgotPassword", body,
                Response.Listener<JSONObject> { response ->
                    pDialog?.dismiss()
                    // The "Response" text is shown whatever Success says; optString gives an empty
                    // string when it is missing.
                    Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                }, Response.ErrorListener { pDialog?.dismiss() }) {}
            // Sets a 20-second timeout with Volley's default retries and backoff. The error
            // callback only hides the dialog.
            request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppController.getInstance().addToRequestQueue(request)
        }
    }
}

/*
 * Change-password screen that posts the old and new password with the stored user's PD_Number and,
 * on success, writes the new password into the stored User. Checks run in order (connectivity,
 * stored user, both fields non-empty), and the first failing check shows its toast and sends
 * nothing. The progress dialog is non-cancelable and is dismissed by both the success and error
 * listeners.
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
import com.valreza.ticketing.databinding.ChangePasswordActivityBinding
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {
    lateinit var binding: ChangePasswordActivityBinding
    private var pDialog: SweetAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangePasswordActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnChangePassword.setOnClickListener { changePassword() }
    }

    private fun changePassword() {
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        // Not trimmed, so leading or trailing spaces are sent as part of the password.
        val oldPassword = binding.edtOldPassword.text.toString()
        val newPassword = binding.edtNewPassword.text.toString()
        when {
            !Utils.DETECT_INTERNET_CONNECTION(this) -> Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            user == null -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.guest_user_login))
            // Only emptiness is checked; no length or match rule is applied before sending.
            oldPassword.isEmpty() || newPassword.isEmpty() -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.enter_password_min))
            else -> {
                val body = JSONObject()
                body.put("userId", user.PD_Number)
                body.put("oldPassword", oldPassword)
                body.put("newPassword", newPassword)
                pDialog?.show()
                val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_User_2 + "api/daewooauth/v2/changePassword", body,
                    Response.Listener<JSONObject> { response ->
                        pDialog?.dismiss()
                        // Shown for failure and success alike, using the server's Response text.
                        Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                        if (response.optBoolean("Success")) {
                            // Updates the User loaded before the request and then persists it, so
                            // the stored copy holds the new password before the screen closes.
                            user.setPassword(newPassword)
                            Utils.SAVE_USER_TO_SHAREDPREFS(this, user)
                            // Finishes only on success; a failure leaves the fields filled for
                            // another attempt.
                            finish()
                        }
                    }, Response.ErrorListener { pDialog?.dismiss() }) {}
                request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                AppController.getInstance().addToRequestQueue(request)
            }
        }
    }
}

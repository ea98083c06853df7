/*
 * Sends a mobile number and the network chosen in the sMr spinner to the getOtp endpoint, then on
 * success opens UserRegistrationPhase2Activity with that number, the TempUser value from the reply
 * and the network code. Each request shows a progress HUD first, and every outcome (server
 * success, server failure, unreadable reply, network error) closes it through scheduleDismiss. A
 * text watcher switches the number's length cap whenever the spinner reads INTERNATIONAL. The
 * login link finishes this screen, while the switch opens UserLoginActivity and onResume unchecks
 * it again.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.ActivityMobilePhoneVerificationBinding
import com.valreza.ticketing.utils.Config
import com.kaopiz.kprogresshud.KProgressHUD
import es.dmoral.toasty.Toasty
import org.json.JSONException
import org.json.JSONObject

class UserRegistrationPhase1Activity : AppCompatActivity() {

    lateinit var binding: ActivityMobilePhoneVerificationBinding
    /**
     * Holds the HUD made by the latest sendOtp call, so scheduleDismiss can close it later; it
     * stays null until the first request.
     */
    private var hud: KProgressHUD? = null
    /**
     * Per-attempt timeout in milliseconds for DefaultRetryPolicy; with Volley's default retry
     * count and backoff, the first try waits 10 s and the single retry about 20 s.
     */
    private val mSocketTimeOut = 10000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMobilePhoneVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.txtLoginNow.setOnClickListener { finish() }
        binding.edNumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit and reads the spinner at that moment, so changing only the
                // spinner leaves the old cap in place until the next keystroke. Assigning a new
                // filters array also drops any filter set elsewhere on the field.
                if (binding.sMr.selectedItem.toString()
                        .equals("INTERNATIONAL", ignoreCase = true)
                ) {
                    // INTERNATIONAL allows up to 15 characters; every other choice allows 11.
                    binding.edNumber.filters = arrayOf<InputFilter>(LengthFilter(15))
                    binding.edNumber.maxWidth = 130
                } else {
                    binding.edNumber.filters = arrayOf<InputFilter>(LengthFilter(11))
                    binding.edNumber.maxWidth = 100
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        binding.btnGetOtp?.setOnClickListener {
            try {
                // Only an empty field is rejected; any non-empty text up to the current cap goes
                // straight to sendOtp. A JSONException from sendOtp is caught here and ignored.
                if (binding.edNumber.getText().toString().equals("")) {
                    binding.edNumber.setError("Enter Mobile Number")
                    Toasty.info(this, "Enter Mobile Number", Toast.LENGTH_SHORT, true).show();
                } else {
                    sendOtp()
                }
            } catch (e: Exception) {
                e.message
            }
        }
        // The login screen is opened on top of this one, which stays on the back stack.
        binding.mSwitchSignIn.setOnClickListener {
            startActivity(Intent(this, UserLoginActivity::class.java))
        }
    }

    @Throws(JSONException::class)
    private fun sendOtp() {
        // The later setCancellable(false) overrides the earlier true, so the user cannot cancel
        // the HUD.
        hud = KProgressHUD.create(this@UserRegistrationPhase1Activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setCancellable(false)
            .show()
        // The number is captured once here, so later edits do not change what phase 2 receives.
        // The network code, by contrast, is read again when the confirm button is tapped.
        val mobileNo = binding.edNumber.getText().toString()
        val url = Config.Base_Url_User_2 + "api/daewooauth/v2/getOtp"
        val requestJson = JSONObject()
        requestJson.put("NETWORK_CODE", binding.sMr.selectedItem.toString())
        requestJson.put("mobile", binding.edNumber.getText().toString())
        val queue: RequestQueue = AppController.getInstance().requestQueue
        val request = object : JsonObjectRequest(
            Request.Method.POST,
            url,
            requestJson,
            { response ->
                try {
                    // Both keys are required; a missing one throws JSONException and jumps to the
                    // outer catch, which closes the HUD.
                    val success: Boolean = response.getBoolean("Success")
                    val message = response.getString("Response")
                    // TempUser is required only on success; a missing key throws, reaches the
                    // outer catch and shows the no-response toast even though Success was true.
                    if (success) {
                        val tempUser = response.getString("TempUser")
                        // The HUD close is scheduled before the dialog appears, so the spinner
                        // does not sit over it.
                        scheduleDismiss()
                        try {
                            val pDialog = SweetAlertDialog(this@UserRegistrationPhase1Activity, SweetAlertDialog.SUCCESS_TYPE)
                            pDialog.titleText = "Verification Code Sent"
                            pDialog.contentText = message
                            pDialog.setConfirmClickListener { sDialog ->
                                sDialog.dismissWithAnimation()
                                val intent = Intent(
                                    this@UserRegistrationPhase1Activity,
                                    UserRegistrationPhase2Activity::class.java
                                )
                                intent.putExtra("phone_no", mobileNo)
                                intent.putExtra("DValue", tempUser)
                                // The spinner is read at tap time; if it changed after the
                                // request, this value can differ from the NETWORK_CODE that was
                                // sent.
                                intent.putExtra("networkcode", binding.sMr.selectedItem.toString())
                                startActivity(intent)
                            }
                            pDialog.show()
                        } catch (e: Exception) {
                            e.message
                        }
                    } else {
                        Toasty.error(this@UserRegistrationPhase1Activity, message).show()
                        scheduleDismiss()
                    }
                } catch (e: Exception) {
                    e.message
                    scheduleDismiss()
                    Toasty.error(this@UserRegistrationPhase1Activity, getString(R.string.no_response_from_server)).show()
                }
            },
            { error ->
                error.printStackTrace()
                scheduleDismiss()
                Toasty.error(this@UserRegistrationPhase1Activity, getString(R.string.no_response_from_server)).show()
            }
        ) {}
        request.setRetryPolicy(
            DefaultRetryPolicy(
                mSocketTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        queue.add(request)
    }

    /**
     * Posts the dismissal to the main looper 100 ms later, so it acts on whatever HUD the field
     * holds at that moment.
     */
    private fun scheduleDismiss() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ hud?.dismiss() }, 100)
    }

    override fun onResume() {
        super.onResume()
        // Clears the switch that opened the login screen, so it shows unchecked when the user
        // comes back.
        binding.mSwitchSignIn.isChecked = false
    }


}

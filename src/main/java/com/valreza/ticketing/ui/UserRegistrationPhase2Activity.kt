/*
 * Verifies the code sent by phase 1 and can request a new one. It reads the phone number, TempUser
 * value and network code from the extras, then posts the code to verifyOtp once the pin view holds
 * 5 characters. On success, a dialog's confirm button opens UserRegistrationPhase3Activity with
 * those values plus the pin, and finishes this screen. Resend posts the stored network code and
 * number to getOtp again and replaces tempUser with the new reply value. Both requests put a fresh
 * HUD in the shared hud field before enqueueing, and every response path closes it through
 * scheduleDismiss.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.ActivityCodeVarification2Binding
import com.valreza.ticketing.utils.Config
import com.goodiebag.pinview.Pinview
import com.kaopiz.kprogresshud.KProgressHUD
import cn.pedant.SweetAlert.SweetAlertDialog
import es.dmoral.toasty.Toasty
import org.json.JSONException
import org.json.JSONObject

class UserRegistrationPhase2Activity : AppCompatActivity() {

    lateinit var binding: ActivityCodeVarification2Binding
    /**
     * Filled from the "phone_no" extra; if the extra is missing this stays null, and
     * JSONObject.put with a null value leaves the "mobile" key out of the request.
     */
    var newmobile: String? = null
    /**
     * Comes from the "DValue" extra and is overwritten by each successful resend; it is sent as
     * "ID" in verifyOtp and forwarded to phase 3.
     */
    private var tempUser: String? = null
    /**
     * Network code from phase 1, reused unchanged for every resend.
     */
    private var networkcode: String? = null
    private var android_id: String? = null
    private var hud: KProgressHUD? = null
    /**
     * Per-attempt timeout in milliseconds; with Volley's default backoff, the first try waits 100
     * s and the single retry about 200 s.
     */
    private val mSocketTimeOut = 100000
    private val TAG: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCodeVarification2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        binding.floatHeaderView.btnBack.setOnClickListener { finish() }
        // The extra keys must match the ones phase 1 writes: "phone_no", "DValue" and
        // "networkcode".
        if (intent != null) {
            try {
                newmobile = intent.getStringExtra("phone_no")
                tempUser = intent.getStringExtra("DValue")
                networkcode = intent.getStringExtra("networkcode")
                binding.phoneNo?.setText(newmobile)
            } catch (e: Exception) {
                e.message
            }
        }
        android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        binding.nextCVA.setOnClickListener { }
        binding.resendOtp?.setOnClickListener {
            try {
                resendOtpNow()
            } catch (e: Exception) {
                e.message
            }
        }
        // The listener fires as the pin changes, but only an exact length of 5 starts
        // verification; a null value gives a null length, which never equals 5.
        binding.pinview.setPinViewEventListener { pinview, fromUser ->
            try {
                if (pinview?.value?.length == 5) {
                    verifyOTP()
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /**
     * Both verifyOTP and resendOtpNow assign hud before any path calls this, so the field is set
     * when the delayed dismiss runs 100 ms later.
     */
    private fun scheduleDismiss() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ hud!!.dismiss() }, 100)
    }

    private fun verifyOTP() {
        hud = KProgressHUD.create(this@UserRegistrationPhase2Activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setCancellable(false)
            .show()
        if (binding.pinview.value == null) {
            scheduleDismiss()
            Toasty.error(this@UserRegistrationPhase2Activity, "Please Enter OTP numbers").show()
        } else {
            val url = Config.Base_Url_User_2 + "api/daewooauth/v2/verifyOtp"
            val requestJson = JSONObject()
            try {
                // The pin is sent as its string form together with the TempUser value and the
                // number, which the server is expected to match against the earlier getOtp reply.
                requestJson.put("PIN_A", binding.pinview.value.toString())
                requestJson.put("ID", tempUser)
                requestJson.put("mobile", newmobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val queue: RequestQueue = AppController.getInstance().requestQueue
            val request = object : JsonObjectRequest(
                Request.Method.POST,
                url,
                requestJson,
                { response ->
                    try {
                        val success: Boolean = response.getBoolean("Success")
                        val message = response.getString("Response")
                        // The close is scheduled before the result is checked; the failure branch
                        // below schedules another close of the same HUD.
                        try {
                            scheduleDismiss()
                        } catch (e: Exception) {
                        }
                        if (success) {
                            try {
                                val pDialog = SweetAlertDialog(
                                    this@UserRegistrationPhase2Activity,
                                    SweetAlertDialog.SUCCESS_TYPE
                                )
                                pDialog.titleText = "Success"
                                pDialog.contentText = "Thank you for verification, you can continue to signup"
                                pDialog.setConfirmClickListener { sDialog ->
                                    sDialog.dismissWithAnimation()
                                    val intent = Intent(
                                        this@UserRegistrationPhase2Activity,
                                        UserRegistrationPhase3Activity::class.java
                                    )
                                    // Phase 3 gets the number under "mobile", not "phone_no" as
                                    // phase 1 used.
                                    intent.putExtra("mobile", newmobile)
                                    intent.putExtra("DValue", tempUser)
                                    intent.putExtra("networkcode", networkcode)
                                    // The pin is read from the view again at tap time rather than
                                    // taken from the request.
                                    intent.putExtra("pin", binding.pinview.value.toString())
                                    startActivity(intent)
                                    // Finishing removes this screen, so Back from phase 3 returns
                                    // to phase 1, which was never finished.
                                    finish()
                                }
                                pDialog.show()
                            } catch (e: Exception) {
                                e.message
                            }
                        } else {
                            // On a server-side failure the user stays here with the server's
                            // message and can change the pin, which starts verification again at 5
                            // characters.
                            scheduleDismiss()
                            val pDialog = SweetAlertDialog(
                                this@UserRegistrationPhase2Activity,
                                SweetAlertDialog.ERROR_TYPE
                            )
                            pDialog.titleText = "Error"
                            pDialog.contentText = message
                            pDialog.show()
                        }
                    } catch (e: Exception) {
                        e.message
                        scheduleDismiss()
                        Toasty.error(this@UserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
                    }
                },
                { error ->
                    error.printStackTrace()
                    scheduleDismiss()
                    Toasty.error(this@UserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
                }
            ) {}
            // The same retry policy as resend, built on the long 100 s timeout.
            request.setRetryPolicy(
                DefaultRetryPolicy(
                    mSocketTimeOut,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            queue.add(request)
        }
    }

    /**
     * Only logs the request code; no result is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            TAG,
            "onActivityResult Request Code $requestCode"
        )
    }

    /**
     * Resends to the same getOtp endpoint phase 1 uses, but with the stored network code and
     * number, not values the user can edit here.
     */
    @Throws(JSONException::class)
    private fun resendOtpNow() {
        hud = KProgressHUD.create(this@UserRegistrationPhase2Activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setCancellable(false)
            .show()
        val url = Config.Base_Url_User_2 + "api/daewooauth/v2/getOtp"
        val requestJson = JSONObject()
        requestJson.put("NETWORK_CODE", networkcode)
        requestJson.put("mobile", newmobile)
        val queue: RequestQueue = AppController.getInstance().requestQueue
        val request = object : JsonObjectRequest(
            Request.Method.POST,
            url,
            requestJson,
            { response ->
                try {
                    val success: Boolean = response.getBoolean("Success")
                    val message = response.getString("Response")
                    if (success) {
                        // The resend replaces tempUser, so the next verification and the extras for
                        // phase 3 carry the newest TempUser value.
                        tempUser = response.getString("TempUser")
                        scheduleDismiss()
                        val pDialog = SweetAlertDialog(
                            this@UserRegistrationPhase2Activity,
                            SweetAlertDialog.SUCCESS_TYPE
                        )
                        pDialog.titleText = "Verification Code Sent"
                        pDialog.contentText = message
                        // Confirming only closes the dialog, and the user stays on this screen to
                        // enter the new code.
                        pDialog.setConfirmClickListener { sDialog ->
                            sDialog.dismissWithAnimation()
                        }
                        pDialog.show()
                    } else {
                        Toasty.error(this@UserRegistrationPhase2Activity, message).show()
                        scheduleDismiss()
                    }
                } catch (e: Exception) {
                    e.message
                    scheduleDismiss()
                    Toasty.error(this@UserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
                }
            },
            { error ->
                error.printStackTrace()
                scheduleDismiss()
                // Network errors leave tempUser unchanged, so the code sent earlier is still the
                // one checked.
                Toasty.error(this@UserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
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

    companion object {
        private const val SMS_CONSENT_REQUEST = 2
    }
}

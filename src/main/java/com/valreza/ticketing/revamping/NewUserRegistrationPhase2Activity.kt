/*
 * Second step of phone sign-up: it shows the phone number passed in, collects a five-digit OTP and
 * checks it with the server before opening the third registration step. initUI reads the intent
 * extras into mUserPhone and tempUser and wires the buttons. The verify path runs
 * authenticateUserOTP (connectivity check), then verifyOTP, which shows the hud and posts a Volley
 * JSON request. resendOtp posts a separate request under its own pDialog, and on success it
 * replaces tempUser so a later verify sends the new value.
 */
package com.valreza.ticketing.revamping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.NewUserRegistraionPhase2ActivityBinding
import com.valreza.ticketing.ui.UserLoginActivity
import com.valreza.ticketing.ui.UserRegistrationPhase3Activity
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.kaopiz.kprogresshud.KProgressHUD

import es.dmoral.toasty.Toasty

import org.json.JSONException
import org.json.JSONObject

class NewUserRegistrationPhase2Activity : AppCompatActivity() {
    /**
     * Inflated in onCreate before initUI runs; because it is lateinit, any access before that
     * throws.
     */
    lateinit var binding:NewUserRegistraionPhase2ActivityBinding
    /**
     * Progress dialog used only by resendOtp, which creates a fresh one on each call;
     * dismissDialog closes it. The hud belongs to verifyOTP and is separate.
     */
    var pDialog: SweetAlertDialog? = null
    private var mLoginUrl = ""
    private var mUserPhone: String? = null
    private var mUserOTP: String? = null
    /**
     * Starts as the "tempUser" extra and is overwritten by a successful resend. verifyOTP sends it
     * as "ID", and it is forwarded to the next step as "DValue".
     */
    private var tempUser:String? = null
    private var mUserPassword: String? = null
    /**
     * Created in verifyOTP; scheduleDismiss dereferences it with !!, so it must run only after
     * verifyOTP has assigned it.
     */
    private var hud:KProgressHUD?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = NewUserRegistraionPhase2ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initUI()

    }

    /**
     * Reads the extras and attaches every listener; it runs once from onCreate, after the binding
     * exists.
     */
    private fun initUI() {
        val intent: Intent? = getIntent()

        if (intent != null) {
            try {
                mUserPhone = intent.getStringExtra("mUserPhone")
                tempUser = intent.getStringExtra("tempUser")


                // The label is filled only when a phone number was passed, so otherwise the
                // layout's own text stays.
                if (!StringUtils.isEmpty(mUserPhone)) {
                    binding.txtMobileNo.text = "" + mUserPhone
                }
            } catch (e: Exception) {
                e.message
            }
        }
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Editing the number only closes this screen, the same way the back button does; nothing
        // is reset here.
        binding.btnEditPhoneNo.setOnClickListener {
            finish()
        }

        binding.txtLoginNow.setOnClickListener {
            startActivity(Intent(this@NewUserRegistrationPhase2Activity, UserLoginActivity::class.java))
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        // A tap is ignored silently unless exactly five characters are entered, for example 4
        // digits gives no request and no message.
        binding.btnVerifyOTP.setOnClickListener {
            val pin = binding.pinView.text

            // the OTP is five digits long
            if (pin?.length == 5) {
               authenticateUserOTP()
            }

        }

        binding.txtResendOTP.setOnClickListener {
            resendOtp()
        }


        // The watcher only swaps the button background between selected and unselected at length
        // 5; it never starts verification by itself.
        binding.pinView.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().length == 5) {
                    binding.btnVerifyOTP.setBackgroundResource(R.drawable.btn_signup_selected)
                } else {
                    binding.btnVerifyOTP.setBackgroundResource(R.drawable.btn_signup_unselected)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    /**
     * Without a connection only a toast is shown and the hud is never created.
     */
    private fun authenticateUserOTP() {
        if (Utils.DETECT_INTERNET_CONNECTION(this)) {
          verifyOTP()
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
        }
    }
    /**
     * Shows a non-cancellable hud first, then builds the request; every outcome below closes the
     * hud through scheduleDismiss.
     */
    private fun verifyOTP() {
        hud = KProgressHUD.create(this@NewUserRegistrationPhase2Activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setCancellable(false)
            .show()


        // The hud is already showing at this point, so this early return must dismiss it before
        // showing the toast.
        if (StringUtils.isEmpty(binding.pinView.text.toString())) {
            scheduleDismiss()
            Toasty.error(this, "Please Enter OTP numbers").show()
            return
        }
        // The body carries the entered PIN as "PIN_A", tempUser as "ID" and the phone as "mobile".
        val verifyOtpUrl = Config.Base_Url_User_2+ "api/daewooauth/v2/verifyOtp"
        val  params = JSONObject()
        try {
            params.put("PIN_A", binding.pinView.text.toString())
            params.put("ID", tempUser)
            params.put("mobile", mUserPhone)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val queue: RequestQueue = AppController.getInstance().requestQueue
        val req = object : JsonObjectRequest(verifyOtpUrl, params,
            { response ->
                try {
                    // If "Success" or "Response" is missing, getBoolean or getString throws, and
                    // the outer catch shows the no-response toast.
                    val success = response.getBoolean("Success")
                    val responseMessage = response.getString("Response")

                    try {
                        // This only posts the dismissal; the hud actually closes 100 ms later on
                        // the main looper.
                        scheduleDismiss()
                    }catch (e:Exception){

                    }

                    // On success the confirm button opens step three with mobile, DValue and pin,
                    // then finishes this activity, so back does not return here.
                    if (success){
                           try {
                               val successDialog= SweetAlertDialog(this@NewUserRegistrationPhase2Activity, SweetAlertDialog.SUCCESS_TYPE)
                               successDialog.titleText = "Success"
                               successDialog.contentText = "Thank you for verification, you can continue to signup"
                               successDialog.setConfirmClickListener { sDialog ->
                                   sDialog.dismissWithAnimation()
                                   val intent = Intent(this@NewUserRegistrationPhase2Activity, UserRegistrationPhase3Activity::class.java)
                                   intent.putExtra("mobile", mUserPhone)
                                   intent.putExtra("DValue", tempUser)
                                   intent.putExtra("pin", binding.pinView.text.toString())
                                   startActivity(intent)
                                   finish()
                               }.show()
                           }catch (e:Exception){
                               e.message
                           }

                    }else{
                        scheduleDismiss()
                        val errorDialog= SweetAlertDialog(this@NewUserRegistrationPhase2Activity,  SweetAlertDialog.ERROR_TYPE)
                        errorDialog.titleText = "Error"
                        // The error dialog shows the server's own "Response" text, for example a
                        // wrong-code message.
                        errorDialog.contentText = responseMessage
                        errorDialog.show()
                    }
                } catch (e: Exception) {
                    e.message
                    scheduleDismiss()
                    Toasty.error(this@NewUserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                scheduleDismiss()
                Toasty.error(this@NewUserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
            }) {}
        // Sets a 10000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        req.retryPolicy = DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(req)

    }

    /**
     * Requests a new OTP for mUserPhone; only a response with Success true changes state, by
     * storing the returned TempUser.
     */
    private fun resendOtp() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.progressHelper.barColor = ContextCompat.getColor(this@NewUserRegistrationPhase2Activity, R.color.colorPrimary)
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        pDialog?.show()
        val resendOtpUrl = Config.Base_Url_User_2 + "api/daewooauth/v2/getOtpnew"
        val  params = JSONObject()


        params.put("mobile", mUserPhone)
        val queue: RequestQueue = AppController.getInstance().requestQueue
        val req = object : JsonObjectRequest(resendOtpUrl,params, { response ->
                try {
                    Log.e("SendOtp", "sendOtp: $response")
                    val success= response.getBoolean("Success")
                    if (success){
                        // The next verifyOTP call sends this new value as "ID".
                        tempUser = response.getString("TempUser")
                        Toast.makeText(this@NewUserRegistrationPhase2Activity, "OTP has been resent.", Toast.LENGTH_LONG).show()
                        dismissDialog()
                    }else{
                        // When Success is false, the dialog closes with no message to the user.
                        dismissDialog()
                    }
                } catch (e: Exception) {
                    e.message
                    dismissDialog()
                    Toasty.error(this@NewUserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show()
                }
            },
            Response.ErrorListener { error -> error.printStackTrace()
                dismissDialog()
                Toasty.error(this@NewUserRegistrationPhase2Activity, getString(R.string.no_response_from_server)).show() }) {}
        req.retryPolicy = DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(req)
    }

    /**
     * The isShowing check makes repeated calls, or calls before any resend, harmless.
     */
    private fun dismissDialog() {
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog?.dismiss()
        }
    }

    /**
     * super.onBackPressed already finishes the activity; the pending transition set afterwards
     * gives the exit its right-push animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    /**
     * The 100 ms delay runs the hud dismissal on the main thread even when this is called from a
     * callback; the !! requires that verifyOTP has created hud.
     */
    private fun scheduleDismiss() {
        Handler(Looper.getMainLooper()).postDelayed({
            hud!!.dismiss()
        }, 100)

    }
}

/*
 * Runs a phone-and-password login screen with a rotating tagline above it. onCreate starts the
 * tagline loop through enableAnimation, where the fade-out listener and the delayed mFadeOut
 * runnable keep triggering each other, and then wires the inputs in initUI. Both the login button
 * and the keyboard's Done action go through loginDaewooUser, which validates the fields and stores
 * them in mUserPhone and mUserPassword for authenticateDaewooUser to post as JSON. A successful
 * reply becomes a User saved to shared preferences before the home screen opens and this activity
 * finishes. Every failure path calls dismissDialog and shows an error toast.
 */
package com.valreza.ticketing.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.LoginNewBinding
import com.valreza.ticketing.model.User
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONException
import org.json.JSONObject

class UserLoginActivity : AppCompatActivity() {

    lateinit var binding: LoginNewBinding
    var pDialog: SweetAlertDialog? = null
    private var mLoginUrl = ""
    private var mUserPhone: String? = null
    private var mUserPassword: String? = null
    /**
     * Becomes 1 after the first pass through the four labels and is never incremented again, which
     * switches the listener to the four-step cycle.
     */
    var count = 0
    /**
     * Position within the current label cycle; it is incremented at the end of each fade-out and
     * reset to 0 after label four.
     */
    var fadeCount = 0
    /**
     * The handler is bound to the main looper, so mFadeOut runs on the UI thread where the label
     * view is touched.
     */
    var handler = Handler(Looper.getMainLooper())
    var slideInAnimation: AlphaAnimation? = null
    var slideOutAnimation: AlphaAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = LoginNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableAnimation()
        initUI()
    }

    private fun initUI() {

        binding.txtForgetPassword.paintFlags = binding.txtForgetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.txtRegisterNow.paintFlags = binding.txtRegisterNow.paintFlags or Paint.UNDERLINE_TEXT_FLAG


        // Done on the password field hides the keyboard and submits like the login button,
        // returning true to consume the action; other actions return false so the default editor
        // handling still runs.
        binding.edtUserPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                loginDaewooUser()
                return@setOnEditorActionListener true
            }
            false
        }
        binding.btnLogin.setOnClickListener { loginDaewooUser() }
        binding.txtRegisterNow.setOnClickListener {
            val intent = Intent(this@UserLoginActivity, UserRegistrationPhase1Activity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        binding.txtForgetPassword.setOnClickListener {
            val intent = Intent(this@UserLoginActivity, ForgotPasswordActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

    private fun enableAnimation() {
        binding.txtSliderLabel.setText(resources.getString(R.string.one))
        // Each fade lasts 2000 ms, and each fade-out is posted 5000 ms after a fade-in starts, so
        // a label stays fully visible for about 3 seconds.
        slideInAnimation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = 2000
        }
        slideOutAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 2000
        }
        slideOutAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Worked sequence: label one fades in first. Later fade-out ends give two at
                // fadeCount 1, three at 2 through the else branch, and four at 3, after which
                // count becomes 1. From then on fadeCount 1 to 4 map to one, two, three and four
                // before it resets.
                fadeCount++
                // First cycle skips label one after the initial display; later cycles show all four
                if (count == 0) {
                    when (fadeCount) {
                        1 -> binding.txtSliderLabel?.setText(resources.getString(R.string.two))
                        3 -> {
                            binding.txtSliderLabel?.setText(resources.getString(R.string.four))
                            fadeCount = 0
                            count++
                        }
                        else -> binding.txtSliderLabel?.setText(resources.getString(R.string.three))
                    }
                } else {
                    when (fadeCount) {
                        1 -> binding.txtSliderLabel?.setText(resources.getString(R.string.one))
                        2 -> binding.txtSliderLabel?.setText(resources.getString(R.string.two))
                        4 -> {
                            binding.txtSliderLabel?.setText(resources.getString(R.string.four))
                            fadeCount = 0
                        }
                        else -> binding.txtSliderLabel?.setText(resources.getString(R.string.three))
                    }
                }
                // Fading the new label in and scheduling the next fade-out here keeps the loop
                // running, because each fade-out end schedules the next fade-out.
                binding.txtSliderLabel.startAnimation(slideInAnimation)
                handler.postDelayed(mFadeOut, 5000)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.txtSliderLabel.setText(resources.getString(R.string.one))
        binding.txtSliderLabel.startAnimation(slideInAnimation)
        handler.postDelayed(mFadeOut, 5000)
    }

    /**
     * Starts the fade-out whose end, handled by the listener in enableAnimation, swaps the label
     * text.
     */
    private val mFadeOut = Runnable {
        if (fadeCount == 2) {
            slideOutAnimation?.setDuration(2000)
        }
        binding.txtSliderLabel.startAnimation(slideOutAnimation)
    }

    private fun loginDaewooUser() {
        if (Utils.DETECT_INTERNET_CONNECTION(this)) {
            // Prefixing with an empty string gives a non-null String, so the checks below compare
            // text directly.
            mUserPhone = "" + binding.edtPhoneNo.text.toString()
            mUserPassword = "" + binding.edtUserPassword.text.toString()
            // Checks run in order: empty phone, phone longer than 11 characters, then empty
            // password. For example, an 11-digit number passes, 12 digits fails, and shorter
            // numbers are not rejected here.
            when {
                mUserPhone == "" -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.enter_daewoo_miles))
                mUserPhone!!.length > 11 -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.enter_daewoo_miles_incorrect))
                mUserPassword == "" -> Utils.TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.enter_password_min))
                else -> authenticateDaewooUser()
            }
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
        }
    }

    private fun authenticateDaewooUser() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = ContextCompat.getColor(this, R.color.colorPrimary)
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        // progressLayout stays visible until dismissDialog runs on one of the response paths.
        binding.progressLayout?.visibility = View.VISIBLE
        val jsonObject = JSONObject()
        // A JSONException from put is only logged, so the request is still sent with whatever
        // fields were added.
        try {
            jsonObject.put("MOBILE", mUserPhone)
            jsonObject.put("PASSWORD", mUserPassword)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mLoginUrl = Config.Base_Url_User_2 + "api/daewooauth/v1/auth"

        // With a non-null body and no method argument, Volley's JsonObjectRequest sends a POST;
        // the empty anonymous subclass overrides nothing.
        val objRequest: JsonObjectRequest =
            object : JsonObjectRequest(mLoginUrl, jsonObject, Response.Listener<JSONObject> { response ->
                try {
                    // A missing Success key, or any required User field read with getString,
                    // throws into the JSONException handler below and shows the no-response toast
                    // rather than the credentials error.
                    if (response.getBoolean("Success")) {
                        val authUserJsonObject = response.getJSONObject("User")
                        val user = User()
                        user.set_User_Name(authUserJsonObject.getString("NAME"))
                        user.set_Cnic(authUserJsonObject.getString("CNIC"))
                        user.set_Cell_Number(authUserJsonObject.getString("MOBILE"))
                        user.set_points(authUserJsonObject.getString("POINTS"))
                        val userId = "" + authUserJsonObject.getString("ID")
                        user.setPD_Number(authUserJsonObject.getString("ID"))
                        user.setPDNUMBER_FOR_LOGIN(mUserPhone)
                        user.setUSER_TYPE(authUserJsonObject.getString("TYPE"))
                        // optString fields are optional: absent keys yield an empty string instead
                        // of throwing.
                        user.setNetworkCode(authUserJsonObject.optString("NETWORK_CODE"))
                        user.set_User_Email(authUserJsonObject.optString("EMAIL"))
                        user.setEducation(authUserJsonObject.optString("EDUCATION"))
                        user.setProfession(authUserJsonObject.optString("PROFESSION"))
                        user.setResidence(authUserJsonObject.optString("RESIDENCE"))
                        user.setInterest(authUserJsonObject.optString("INTEREST"))
                        user.setPassword(mUserPassword)
                        user.setDaewoo_no(userId)
                        user.setActive("Active")
                        // The user is saved and Utils._IS_LOGIN_OR_NOT is set before NewHomeScreen
                        // starts; finish then removes the login screen from the back stack.
                        Utils.SAVE_USER_TO_SHAREDPREFS(this@UserLoginActivity, user)
                        dismissDialog()
                        Utils._IS_LOGIN_OR_NOT = true
                        val intent = Intent(this@UserLoginActivity, NewHomeScreen::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        finish()
                    } else {
                        dismissDialog()
                        Utils.TOAST_ERROR_RESPONSE(this@UserLoginActivity, "" + resources.getString(R.string.error_in_password_or_phone_number))
                    }
                } catch (e: JSONException) {
                    dismissDialog()
                    Utils.TOAST_ERROR_RESPONSE(this@UserLoginActivity, "" + resources.getString(R.string.no_response_from_server))
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                // Network errors, timeouts and HTTP error statuses land here and show the same
                // toast as malformed replies.
                dismissDialog()
                Utils.TOAST_ERROR_RESPONSE(this@UserLoginActivity, "" + resources.getString(R.string.no_response_from_server))
            }) {}
        // Each attempt waits up to 25000 ms, with Volley's default retry count and backoff
        // multiplier.
        objRequest.retryPolicy = DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        try {
            // If adding to the shared application queue throws, the request falls back to a fresh
            // queue built for this activity.
            AppController.getInstance().addToRequestQueue(objRequest)
        } catch (e: Exception) {
            Volley.newRequestQueue(this).add(objRequest)
        }
    }

    /**
     * Hides progressLayout unconditionally and dismisses pDialog only when it exists and is
     * showing, so it can run on every response path.
     */
    private fun dismissDialog() {
        binding.progressLayout?.visibility = View.GONE
        if (pDialog != null && pDialog!!.isShowing) {
            pDialog?.dismiss()
        }
    }

    /**
     * The reverse slide mirrors the push-left transition used when this screen opens the other
     * screens.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }
}

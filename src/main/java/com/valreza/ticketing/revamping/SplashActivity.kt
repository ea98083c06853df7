/*
 * Runs the splash screen: a countdown of about five seconds ends by asking the server for platform
 * status and version, and the reply leads to an outage or update dialog, the home screen, a
 * session-expired dialog, or the login screen. A progress bar is animated over the same span as
 * the countdown. Holding the bottom image pauses the countdown by shrinking remainingTime and
 * removing the posted runnable, and releasing it re-posts the runnable for the time left. The
 * bottom image shows a full-screen banner stored by an earlier launch, while loadFullScreenBanner
 * fetches the banner list in the background and only stores it.
 */
package com.valreza.ticketing.revamping

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.AppUtils
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.SplashActivityBinding
import com.valreza.ticketing.ui.APIClient
import com.valreza.ticketing.ui.APIInterface
import com.valreza.ticketing.ui.LoginResponse
import com.valreza.ticketing.ui.UserLoginActivity
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SplashActivity : AppCompatActivity() {
    /**
     * Start of the current countdown segment. It is set when the activity object is built and
     * reset on each release of the bottom image, so a press subtracts only the time since the last
     * resume.
     */
    var startTime: Long = System.currentTimeMillis()
    /**
     * Milliseconds the countdown still has to run. Example: a press 2000 ms after the start drops
     * it from 5000 to 3000, and the release re-posts the runnable for 3000 ms.
     */
    var remainingTime: Long = 5000
    lateinit var binding: SplashActivityBinding
    /**
     * Check_App_Settings fills this in groups of four per setting: value, name, message and an
     * empty slot.
     */
    private var arraylist: ArrayList<String>? = null

    private var apiInterface: APIInterface? = null
    /**
     * Holds the PlatformVersion from the last successful version check, which is compared against
     * 182 to decide on the update dialog.
     */
    private var platformVersion = 0.0
    /**
     * Main-looper handler that owns the countdown runnable, so removeCallbacks and
     * removeCallbacksAndMessages can cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView or the platform throws, so title
        // removal and the fullscreen flags come before the binding is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding = SplashActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Created before the countdown can end, because checkVersion sends its request through it.
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        binding.progressBar.progressTintList = ColorStateList.valueOf(Color.WHITE)
        // The bar animates from 0 to 100 over remainingTime, the same span as the delayed
        // runnable, so it fills as the countdown ends. The touch listener pauses and resumes the
        // bar and the countdown together.
        val progressBarAnimation = ObjectAnimator.ofInt(binding.progressBar, "progress", 0, 100)
        progressBarAnimation.duration = remainingTime
        progressBarAnimation.start()
        // progressLayout stays hidden during the countdown and is shown only once the version
        // check starts.
        binding.progressLayout.visibility = View.GONE
        binding.logo.visibility = View.VISIBLE

        val runnable = Runnable {
            // The countdown has ended, so a later touch on the bottom image must not start it again.
            binding.bottomImage.setOnTouchListener(null)
            binding.progressBar.visibility = View.GONE
            binding.progressLayout.visibility = View.VISIBLE
            checkVersion()
        }
        // The first post uses the full 5000 ms. Later posts after a touch use the reduced
        // remainingTime.
        handler.postDelayed(runnable, remainingTime)
        // The banner shown now comes from values an earlier run saved. A name, a non-empty URL and
        // the stored full-screen flag are all needed before the image is loaded.
        val fullScreenBannerName = Utils.getFullScreenBannerName()
        if (!StringUtils.isEmpty(fullScreenBannerName)) {
            val fullScreenBannerUrl =
                Utils.getFullScreenBannerUrl(fullScreenBannerName)
            val fullScreenBanner: Boolean =
                Utils.isFullScreenBanner(fullScreenBannerName)

            // Setting Full Screen Banner
            if (!StringUtils.isEmpty(fullScreenBannerUrl) && fullScreenBanner) {
                loadServerImage(fullScreenBannerUrl!!, binding.bottomImage)
            }
        }

        // Holding the bottom image pauses the splash countdown; releasing it resumes
        binding.bottomImage.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Subtracting only the elapsed segment keeps repeated presses additive. From
                    // 5000 ms, a press after 1500 leaves 3500; after the release, a press 1000 ms
                    // later leaves 2500.
                    remainingTime -= System.currentTimeMillis() - startTime
                    progressBarAnimation.pause()
                    handler.removeCallbacks(runnable)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Resetting startTime here makes the next press measure only the time since
                    // this release.
                    startTime = System.currentTimeMillis()
                    handler.postDelayed(runnable, remainingTime)
                    progressBarAnimation.resume()
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes the view receive the
            // matching ACTION_UP or ACTION_CANCEL that re-posts the countdown.
            true
        }
        // Runs alongside the countdown. Its result is only stored and does not change the image
        // loaded above.
        loadFullScreenBanner()
    }

    override fun onDestroy() {
        // A countdown still pending must not check the version or open a screen for a closed splash.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    /**
     * Picasso shows the splash drawable while loading and on failure. The callback hides the logo
     * only once the banner actually loads, and on error shows it again so the logo stays visible.
     */
    private fun loadServerImage(imageUrl: String, imageView: ImageView) {
        Picasso.get()
            .load(imageUrl)
            .error(R.drawable.ic_splash_bg_image_2)
            .placeholder(R.drawable.ic_splash_bg_image_2)
            .into(
                imageView,
                object : Callback {
                    override fun onSuccess() {
                        binding.logo.visibility = View.GONE
                    }

                    override fun onError(e: Exception?) {
                        binding.logo.visibility = View.VISIBLE
                        e?.printStackTrace()
                    }
                })
    }

    private fun loadFullScreenBanner() {
        // Without a connection nothing is requested, and the stored banner values stay as they
        // are.
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) return
        val stringRequest: StringRequest = object : StringRequest(
            Config.GET_BANNERS_URL,
            Response.Listener { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    // When Success is false nothing is stored, not even the sub-screen banner
                    // list.
                    if (jsonObject.getBoolean("Success")) {
                        val jsonArrayRemoteBanners = jsonObject.getJSONArray("Data")
                        // The loop stops at the first entry whose IsScreenFull is true. An active
                        // entry with a URL becomes the stored banner; otherwise its flag, its URL
                        // and the stored name are cleared. If no entry is full-screen, the stored
                        // values are left unchanged.
                        if (jsonArrayRemoteBanners.length() > 0) for (i in 0 until jsonArrayRemoteBanners.length()) {
                            val jsonObjectBanner = jsonArrayRemoteBanners.getJSONObject(i)
                            // Missing keys do not throw here: optBoolean gives false, so an entry
                            // lacking IsScreenFull is skipped by the loop.
                            val bannerUrlPath =
                                jsonObjectBanner.optString("URL")
                            val bannerName =
                                jsonObjectBanner.optString("Name")
                            val bannerStatus =
                                jsonObjectBanner.optBoolean("status")
                            val bannerFull =
                                jsonObjectBanner.optBoolean("IsScreenFull")

                            Log.e("TAG", "loadFullScreenBanner: " + bannerName)

                            if (bannerFull) {
                                if (bannerStatus && !StringUtils.isEmpty(bannerUrlPath)) {
                                    Utils.setFullScreenBanner(bannerName, bannerStatus)
                                    Utils.setFullScreenBannerUrl(bannerName, bannerUrlPath)
                                    Utils.setFullScreenBannerName(bannerName)
                                    break
                                } else {
                                    Utils.setFullScreenBanner(bannerName, false)
                                    Utils.setFullScreenBannerUrl(bannerName, "")
                                    Utils.setFullScreenBannerName("")
                                    break
                                }
                            }
                        } else {
                            // An empty list clears only the stored name. Flag and URL entries kept
                            // under earlier names are left.
                            Utils.setFullScreenBannerName("")
                        }
                        try {
                            // The whole array is saved, full-screen entries included, whether or
                            // not the loop found a banner. A failure here is ignored so it cannot
                            // reach the JSON catch below.
                            Utils.saveSubScreenBanners(jsonArrayRemoteBanners.toString())
                        } catch (e: Exception) {
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { }) {}

            // Each attempt times out after 5000 ms. Retries and backoff use Volley's defaults.
            stringRequest.setRetryPolicy(DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // The safe call skips the request if the application singleton returns null.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }


    /**
     * Runs once the countdown ends. A reply decides the next screen through the status, version
     * and session checks. A network failure skips those checks and routes only by whether a user
     * is stored.
     */
    private fun checkVersion() {
        binding.progressLayout.visibility = View.VISIBLE
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this@SplashActivity)
        // A user counts as logged in only with a non-empty PD_Number and active equal to "Active".
        val isUserLoginAlready = user != null && !StringUtils.isEmpty(user.PD_Number)
                && user.active == "Active"
        // "/".trim() is just "/", so the second argument is "-1/" for a guest, or the stored
        // PD_Number followed by "/".
        var passNumber = if (isUserLoginAlready) user!!.PD_Number + "/".trim() else "-1" + "/".trim()

        val callX = apiInterface?.getPosts("1", passNumber)
        callX?.enqueue(object : retrofit2.Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: retrofit2.Response<LoginResponse?>) {
                if (response.body() != null) {
                    val response1 = response.body()
                    // Any reply without a body, or whose isSuccess() is false, shows the
                    // connection error dialog, and dismissing that dialog closes the splash.
                    if (response1?.isSuccess() == true) {
                        try {
                            var Success = false
                            if (response.body() != null && response.body()!!.Success) {
                                Success = true
                            }
                            val SessionStatus = response.body()!!.SessionStatus
                            // If Success is false, no dialog or navigation follows, and only the
                            // progress layout is hidden below.
                            if (Success == true) {
                                // Only the first array element is read. An empty array or a
                                // non-numeric PlatformVersion throws, and the outer catch then
                                // shows the connection error.
                                platformVersion = java.lang.Double.valueOf(response.body()!!.getArray()
                                    .get(0).PlatformVersion)

                                val PlatformActive = response.body()?.getArray()
                                    ?.get(0)?.PlatformActive

                                val platformMessage = response.body()?.getArray()
                                    ?.get(0)?.platformMessage

                                // Any PlatformActive other than "1", compared case-insensitively
                                // and including null, blocks the app. The dialog shows the
                                // server's message if one is given, or the built-in one.
                                if (!PlatformActive.equals("1", ignoreCase = true)) {
                                    if (!StringUtils.isEmpty(platformMessage)) {
                                        ShowErrorMessage(platformMessage)
                                    } else {
                                        ShowErrorMessage("Due to technical issues, our application is temporarily unavailable. We apologize " +
                                                "for the inconvenience and are working to resolve the problem as quickly as possible. " +
                                                "Thank you for your patience. Please stay tuned for updates!\nThank You.")
                                    }
                                } else {
                                    try {
                                        // The version test comes before the session test, so a
                                        // stored user still sees the update dialog. A server value
                                        // of 183.0 shows it; 182.0 does not.
                                        if (182 < platformVersion) {
                                            showUpdateDialog("A new version of our app is now available. " +
                                                    "Please visit the Play Store to download the latest update and enjoy improved performance, new features, and bug fixes. " +
                                                    "Update now for the best experience!", true)
                                        } else if (isUserLoginAlready) {
                                            // SessionStatus is consulted only for a stored user. A
                                            // guest goes straight to login.
                                            if (SessionStatus.equals("1", ignoreCase = true)) {
                                                GoToNewHomeScreenActivity()
                                            } else {
                                                showSessionOutDialog(R.drawable.session_expired, "Error", "Your session has expired. To continue, please log in again to renew your session. We apologize for any inconvenience. ☹")
                                            }
                                        } else {
                                            try {
                                                val i = Intent(this@SplashActivity, UserLoginActivity::class.java)
                                                startActivity(i)
                                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                                finish()
                                            } catch (e: Exception) {
                                                e.message
                                            }
                                        }
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        e.printStackTrace()
                                        ShowErrorMessage("Dear Customer, Unable to connect to Starline network." + "Please check your internet connection and try again.\nThank You.")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            ShowErrorMessage("Dear Customer, Unable to connect to Starline network." + "Please check your internet connection and try again.\nThank You.")
                        }
                    } else {
                        ShowErrorMessage("Dear Customer, Unable to connect to Starline network." + "Please check your internet connection and try again.\nThank You.")
                    }
                } else {
                    ShowErrorMessage("Dear Customer, Unable to connect to Starline network." + "Please check your internet connection and try again.\nThank You.")
                }
                // Runs after every reply, including after navigation has started or a dialog has
                // opened.
                binding.progressLayout.visibility = View.GONE
            }

            // Retrofit calls this on an I/O or conversion failure, and the user is routed without
            // any status or version check.
            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                if (isUserLoginAlready) {
                    GoToNewHomeScreenActivity()
                } else {
                    val i = Intent(this@SplashActivity, UserLoginActivity::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    finish()
                }
            }
        })
    }

    /**
     * Finishing the splash keeps it off the back stack, so Back from the home screen does not
     * return here.
     */
    fun GoToNewHomeScreenActivity() {
        val i = Intent(this, NewHomeScreen::class.java)
        startActivity(i)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        finish()
    }

    /**
     * Hides the progress first. Any exception from building or showing the dialog is swallowed.
     */
    fun ShowErrorMessage(message: String?) {
        binding.progressLayout.visibility = View.GONE
        try{
            showErrorDialog(R.drawable.ic_error_mark, "Alert", "" + message)
        }catch (e: java.lang.Exception){
            e.message
        }

    }
    /**
     * Both buttons dismiss the dialog and finish the activity, so every error dialog ends the
     * splash. setCancelable(false) stops Back or an outside tap from closing it any other way.
     */
    fun showErrorDialog(imageResource: Int, title: String?, message: String?) {

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.show_done_dialog, null)
        builder.setView(view)

        val imageView = view.findViewById<AppCompatImageView>(R.id.dialogImage)
        val btnOk = view.findViewById<TextView>(R.id.btnDone)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        val txtDialogTitle = view.findViewById<TextView>(R.id.txtDialogTitle)
        val txtDialogMessage = view.findViewById<TextView>(R.id.txtDialogMessage)
        txtDialogTitle.text = title
        txtDialogMessage.text = message
        imageView.setImageResource(imageResource)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        if (alertDialog.window != null) {
            // The transparent window background lets the inflated layout's own shape show instead
            // of the default dialog frame.
            alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        btnOk.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }
        btnCancel.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }
        alertDialog.show()
    }

    /**
     * Uses the same layout as the error dialog, but OK opens login while Cancel only dismisses.
     * After Cancel the splash stays on screen with no further step.
     */
    fun showSessionOutDialog(imageResource: Int, title: String?, message: String?) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.show_done_dialog, null)
        builder.setView(view)

        val imageView = view.findViewById<AppCompatImageView>(R.id.dialogImage)
        val btnOk = view.findViewById<TextView>(R.id.btnDone)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        val txtDialogTitle = view.findViewById<TextView>(R.id.txtDialogTitle)
        val txtDialogMessage = view.findViewById<TextView>(R.id.txtDialogMessage)
        txtDialogTitle.text = title
        txtDialogMessage.text = message

        imageView.setImageResource(imageResource)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }

        btnOk.setOnClickListener {
            alertDialog.dismiss()
            startActivity(Intent(this@SplashActivity, UserLoginActivity::class.java))
            finish()
        }

        btnCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }


    /**
     * Builds an error-log object from the device date at day precision in the default locale, the
     * device ID, the OS release and SDK_INT, and the stored user's PD_Number and _Cell_Number.
     * Each user field falls back to "0" when the user or the value is null or reading it throws.
     */
    private fun genrateJson(err: String): JSONObject {
        val obj = JSONObject()
        val VERSION = Build.VERSION.RELEASE
        val VERSIONCODE = Build.VERSION.SDK_INT
        var deviceID: String? = ""
        try {
            deviceID = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            e.message
        }
        val obj_user = Utils.GET_USER_FROM_SHARED_PREFS(
            this@SplashActivity
        )
        try {
            val dateFormat =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            obj.put("log_device_date", dateFormat)
            obj.put("log_type", "error")
            obj.put("log_medium", "Android")
            obj.put("log_device_id", deviceID)
            obj.put("log_source", "http://203.0.113.10:8090/api/")
            obj.put("log_text", err)
            obj.put("log_desc", err)

            try {
                if (obj_user != null) {
                    // String?.equals(null, ignoreCase = true) is true only for a null value, so a
                    // null PD_Number is logged as "0".
                    if (!obj_user.PD_Number.equals(null, ignoreCase = true)) obj.put(
                        "log_user_id",
                        obj_user.PD_Number
                    ) else obj.put(
                        "log_user_id",
                        "0"
                    )
                } else {
                    obj.put("log_user_id", "0")
                }
            } catch (e: Exception) {
                e.message
                obj.put("log_user_id", "0")
            }
            try {
                if (obj_user != null) {
                    if (!obj_user._Cell_Number.equals(null, ignoreCase = true)) obj.put(
                        "log_user_mobile",
                        obj_user._Cell_Number
                    ) else obj.put(
                        "log_user_mobile",
                        "0"
                    )
                } else {
                    obj.put("log_user_mobile", "0")
                }
            } catch (e: Exception) {
                e.message
                obj.put("log_user_mobile", "0")
            }
            obj.put("log_app_version", VERSIONCODE)
            obj.put("log_os_version", VERSION)
            obj.put("log_extra_info", "no")
        } catch (e: JSONException) {
            // A JSONException from any put leaves the fields added so far in place, and the object
            // is still returned.
            e.printStackTrace()
        }
        return obj
    }

    /**
     * The dialog is left cancelable, and Update does not dismiss it. With lock false, the Update
     * button does nothing.
     */
    fun showUpdateDialog(message: String, lock: Boolean) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.update_app_ui, null)
        builder.setView(view)
        val bottomText = view?.findViewById<TextView>(R.id.alert_bottomtext)
        val btnUpdate = view.findViewById<TextView>(R.id.btnDone)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        bottomText?.text = message
        val alertDialog = builder.create()
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        btnUpdate?.setOnClickListener {

            if (lock) {
                Utils.GotoPlayStore(this@SplashActivity);
            }
        }
        btnCancel?.setOnClickListener { alertDialog.dismiss() }
    }

    private fun loginRetrofit2Api(userId: String, password: String) {
    }

    /**
     * Replaces the cached settings list and broadcasts each setting inside the app.
     */
    private fun Check_App_Settings() {
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) return
        val url = AppUtils.settingUrl

        val stringRequest: StringRequest = object : StringRequest(url,
            Response.Listener { response: String? ->
                try {

                    // Cleared first so the saved list holds only this response.
                    arraylist!!.clear()
                    val jsonObject = JSONObject(response)
                    val jobj = jsonObject.getString("Settings")
                    val jArr = JSONArray(jobj)
                    for (i in 0 until jArr.length()) {
                        val obj = jArr.getJSONObject(i)
                        val settingValue = obj.getString("SettingValue")
                        val settingName = obj.getString("SettingName")
                        val settingMessage = obj.getString("SettingMessage")
                        // Four entries per setting (value, name, message and an empty slot), so
                        // two settings give eight entries.
                        arraylist!!.add(settingValue)
                        arraylist!!.add(settingName)
                        arraylist!!.add(settingMessage)
                        arraylist!!.add("")
                        // Each setting goes out as its own local broadcast, received only by
                        // receivers registered in this process for this action. The setting name
                        // is not included in the broadcast.
                        val intent = Intent("com.app.daewoo.miles.booking.settings")
                        intent.putExtra("SettingValue", settingValue)
                        intent.putExtra("BK_MSGSettingMessage", settingMessage)
                        intent.putExtra("BK_TIME", "")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                    // Saved only after every setting has parsed. A missing key throws, is logged
                    // and leaves the list unsaved, but broadcasts already sent stand.
                    Utils.saveArrayList(arraylist, "Settings",
                        applicationContext
                    )
                } catch (e: Exception) {
                    Log.e("Exception", "" + e)
                }
            }, Response.ErrorListener { }) {}
        // This request allows 25000 ms per attempt, five times as long as the banner request.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(stringRequest)

    }
}

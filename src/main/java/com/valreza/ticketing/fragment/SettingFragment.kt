package com.valreza.ticketing.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.FragmentSettingBinding
import com.valreza.ticketing.model.User
import com.valreza.ticketing.ui.ChangePasswordActivity
import com.valreza.ticketing.ui.NewActivity
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.valreza.ticketing.webservices.WebServices

import org.json.JSONException
import org.json.JSONObject

class SettingFragment : Fragment() {

    /**
     * Assigned in onCreateView and used by every later callback, so reading it before the view is
     * inflated throws UninitializedPropertyAccessException.
     */
    lateinit var binding:FragmentSettingBinding

    private var mDaewooUser: User? = null
    /**
     * These three IDs are copied from the stored user by getDataFromSharedPref and stay "" when
     * the user or a field is missing; the number and type are sent with each profile update.
     */
    private var mDaewooNumber = ""
    private var mUserPDMNumber = ""
    private var mUserType = ""
    private var pDialog: SweetAlertDialog? = null
    /**
     * Set to false when an update starts and to true by either Volley listener; the one-minute
     * watchdog reads it to decide whether to cancel.
     */
    private var isResponse = false
    /**
     * Keeps the latest update request so the watchdog can cancel that exact request.
     */
    private var updateWebService: JsonObjectRequest? = null
    /**
     * The no-argument Handler binds to the creating thread's Looper (the main thread here), so the
     * watchdog runs on the UI thread alongside the Volley callbacks.
     */
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        Utils._ON_HOME_PAGE = false

        // The progress dialog is built once per view and reused for each update. It cannot be
        // cancelled by the user, so only the listeners, the watchdog or onDestroyView dismiss it.
        pDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the text fields and IDs are filled and mDaewooUser is loaded before the
        // optional-section checks below read it.
        getDataFromSharedPref()

        binding.changPassLl.setOnClickListener{
            changePassword()
        }

        binding.mobileLl.setOnClickListener{
            change_Mobile()
        }

        binding.firstNameLl.setOnClickListener{
            changeProfile()
        }

        binding.saveProfile.setOnClickListener{
            Save_Detail()
        }

        // Education, profession, residence and interest each show their row and separator together
        // only when the value is non-empty; otherwise both are GONE, so no blank row or stray
        // divider remains.
        if (StringUtils.isEmpty(mDaewooUser?.education)) {
            binding.eduView.visibility = View.GONE
            binding.educationLayout.visibility = View.GONE
        } else {
            binding.eduView.visibility = View.VISIBLE
            binding.educationLayout.visibility = View.VISIBLE
            binding.mEducation.text = mDaewooUser?.education
        }

        if (StringUtils.isEmpty(mDaewooUser?.profession)) {
            binding.professionLayout.visibility = View.GONE
            binding.proView.visibility = View.GONE
        } else {
            binding.proView.visibility = View.VISIBLE
            binding.professionLayout.visibility = View.VISIBLE
            binding.mProfession.text = mDaewooUser?.profession
        }

        if (StringUtils.isEmpty(mDaewooUser?.residence)) {
            binding.resView.visibility = View.GONE
            binding.residentLayout.visibility = View.GONE
        } else {
            binding.resView.visibility = View.VISIBLE
            binding.residentLayout.visibility = View.VISIBLE
            binding.mResidence.text = mDaewooUser?.residence
        }

        if (StringUtils.isEmpty(mDaewooUser?.interest)) {
            binding.intView.visibility = View.GONE
            binding.interestLayout.visibility = View.GONE
        } else {
            binding.intView.visibility = View.VISIBLE
            binding.interestLayout.visibility = View.VISIBLE
            binding.mInterest.text = mDaewooUser?.interest
        }

    }

    override fun onStart() {
        super.onStart()

    }
    override fun onResume() {
        super.onResume()
        // The user is reloaded from shared prefs on every resume, so a name or mobile number
        // changed in NewActivity shows when this screen returns.
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(activity)
        // Stored names may hold "%20" for spaces, so "A%20B" is shown as "A B".
        binding.firstNameOfUser.text = mDaewooUser?.get_User_Name()?.replace("%20", " ")
        binding.mobileNo.text = mDaewooUser?.get_Cell_Number()
    }

    override fun onDestroyView() {
        // The watchdog and the progress dialog belong to this view; a reply that comes later only
        // updates the stored user.
        handler.removeCallbacksAndMessages(null)
        pDialog?.dismiss()
        super.onDestroyView()
    }

    fun changePassword() {
        startActivity(Intent(activity, ChangePasswordActivity::class.java))
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
    /**
     * This and changeProfile open the same NewActivity and differ only in the title and the "flg"
     * extra; FLAG_ACTIVITY_NEW_TASK is set on both.
     */
    fun change_Mobile() {
        val intent = Intent(activity, NewActivity::class.java)
        intent.putExtra("title", "Update Mobile Numer")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
    private fun changeProfile() {
        val intent = Intent(activity, NewActivity::class.java)
        intent.putExtra("title", "Update User Name")
        intent.putExtra("flg", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /**
     * Email and name are cleared only for an exact "" match, and a null mobile number leaves the
     * layout's text in place. Any exception is swallowed, so the fields after the failing step
     * keep their earlier values.
     */
    private fun getDataFromSharedPref() {
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(activity)
        if (mDaewooUser != null) {
            try {
                if (mDaewooUser!!.get_User_Name() == "") {
                    binding.firstNameOfUser.text = ""
                } else {
                    binding.firstNameOfUser.text = mDaewooUser!!.get_User_Name()?.replace("%20", " ")
                }

                if (mDaewooUser!!.get_User_Email() == "") {
                    binding.emailNo.setText("")
                } else {
                    binding.emailNo.setText(mDaewooUser!!.get_User_Email())
                }

                if (mDaewooUser!!.get_Cell_Number() != null) {
                    binding.mobileNo.text = mDaewooUser!!.get_Cell_Number()
                }

                if (mDaewooUser!!.daewoo_no != null) {
                    mDaewooNumber = mDaewooUser!!.daewoo_no
                }
                if (mDaewooUser!!.getPDNUMBER_FOR_LOGIN() != null) {
                    mUserPDMNumber = mDaewooUser!!.getPDNUMBER_FOR_LOGIN()
                }
                if (mDaewooUser!!.getUSER_TYPE() != null) {
                    mUserType = mDaewooUser!!.getUSER_TYPE()
                }

            } catch (e: Exception) {
            }
        }
    }

    /**
     * The checks run in a fixed order: connectivity, then name, then mobile. Only the first
     * failure is shown. Email is optional: an empty field is sent as "nil". For example, name "A
     * B", mobile filled and email "" becomes updateUser("A B", mobile, "nil").
     */
    fun Save_Detail() {
        if (Utils.DETECT_INTERNET_CONNECTION(activity)) {
            val uName = "" + binding.firstNameOfUser.text
            val cellNo = "" + binding.mobileNo.text
            val email = "" + binding.emailNo.text

            if (StringUtils.isEmpty(uName)) {
                Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.enter_name))
            } else  if (StringUtils.isEmpty(cellNo)) {
                Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.enter_mobile))
            } else {
                updateUser(uName, cellNo, if (email == "") "nil" else email)
                // This runs after updateUser because updateUser stores the new request in
                // updateWebService and resets isResponse, which is what the watchdog checks.
                cancelWebservice()
            }
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(activity, "" + resources.getString(R.string.no_internet_connection))
        }

    }

    private fun updateUser(uName: String, cellNo: String, email: String?) {

        // The profile values are put into the URL built by WebServices.UPDATE_USER, together with
        // the stored number and user type. That is why the request below is a GET with no body.
        val serviceURL = WebServices.UPDATE_USER(
            activity, mDaewooNumber, uName, cellNo,
            email, mUserType)

        // This is reset before the dialog shows, so a flag left true by an earlier save cannot
        // disarm the new watchdog.
        isResponse = false
        pDialog?.show()

        val listener = Response.Listener<JSONObject> { response ->
            try {
                // The server's "Success" boolean decides between the success and slow-internet
                // toasts. The dialog is dismissed in both branches.
                if (response.getBoolean("Success")) {

                    pDialog?.dismiss()
                    // The stored user follows the saved profile; "nil" leaves the email unchanged.
                    mDaewooUser?.set_User_Name(uName)
                    mDaewooUser?.set_Cell_Number(cellNo)
                    if (email != "nil") mDaewooUser?.set_User_Email(email)
                    Utils.SAVE_USER_TO_SHAREDPREFS(activity, mDaewooUser)
                    // resources needs an attached fragment, so the toast is skipped once the
                    // fragment is detached. The user is still saved to prefs either way.
                    if (isAdded) Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.Successfully))
                } else {
                    pDialog?.dismiss()
                    if (isAdded) Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.slow_internet))
                }

                isResponse = true

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // The dialog is dismissed and isResponse is set before the isAdded check. This way the
        // watchdog is disarmed even when the fragment has gone.
        val errorListener = Response.ErrorListener { error ->

            pDialog!!.dismiss()
            isResponse = true
            if (!isAdded) return@ErrorListener

            // A Volley timeout is recognised by its class name appearing in the error's string
            // form.
            if (error.toString().contains("TimeoutError")) {
                Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.no_response_from_server))
            }
            Utils.TOAST_ERROR_RESPONSE(activity, "" + resources.getString(R.string.slow_internet))
        }

        val updateUserRequest = object : JsonObjectRequest(Request.Method.GET, serviceURL, null, listener, errorListener) {}

        // The socket timeout is 87500 ms, longer than the 60000 ms watchdog. A silent server is
        // therefore usually handled by the watchdog before Volley reports a timeout.
        updateUserRequest.retryPolicy = DefaultRetryPolicy(
            87500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        updateWebService = updateUserRequest
        // The request goes through the app-wide queue from AppController. Volley delivers the
        // listener callbacks on the main thread.
        AppController.getInstance().addToRequestQueue(updateUserRequest)
    }

    // Cancels the update request if no response has arrived after one minute
    private fun cancelWebservice() {
        // A watchdog left from an earlier save must not cancel this one.
        handler.removeCallbacksAndMessages(null)
        // A cancelled Volley request delivers to neither listener. The watchdog therefore
        // dismisses the dialog and shows the failure toast itself; when a reply has already
        // arrived, isResponse is true and nothing happens.
        handler.postDelayed({
            if (!isResponse) {
                updateWebService?.cancel()
                Utils.TOAST_ERROR_RESPONSE(
                    activity,
                    "Unable to Update. Please try again."
                )
                pDialog?.dismiss()
            }
        }, 60000)

    }

}

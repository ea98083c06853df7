/*
 * Shows the signed-in user's wallet: a balance, a list of transactions and a list of pending
 * refund requests, and starts mobile-wallet top-ups. On create the activity loads the stored user
 * from shared preferences into credential and ID fields, then sends Volley requests to refresh the
 * balance, fetch the transaction history and fetch pending refunds. Their responses arrive on the
 * main thread and fill userWalletResponse and pendingRefundList, which the two tab buttons read
 * later to choose what the shared RecyclerView shows. A top-up goes from the methods sheet through
 * onItemClick to a payment sheet, which calls back into onConfirmInput…; a successful top-up runs
 * the balance login again. One progress dialog, created before any request, is shown and dismissed
 * by the requests.
 */
package com.valreza.ticketing.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.PendingRefundAdapter
import com.valreza.ticketing.adapter.WalletTransactionAdapter
import com.valreza.ticketing.databinding.UserWalletLayoutBinding
import com.valreza.ticketing.interfaces.TopUpSheetClickListener
import com.valreza.ticketing.model.PendingRefund
import com.valreza.ticketing.model.User
import com.valreza.ticketing.responses.UserWalletResponse
import com.valreza.ticketing.sheets.ShowEasyPaisaTopUpSheet
import com.valreza.ticketing.sheets.ShowJazzCashTopUpSheet
import com.valreza.ticketing.sheets.ShowTopUpMethodsSheet
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.valreza.ticketing.webservices.WebServices
import com.google.gson.Gson

import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WalletActivity : AppCompatActivity(), TopUpSheetClickListener,
    ShowTopUpMethodsSheet.ItemClickListener {
    /**
     * Inflated first in onCreate; every other method writes into it, so none may run before
     * setContentView.
     */
    lateinit var binding: UserWalletLayoutBinding
    /**
     * Set to 0 when the transactions tab is chosen and 1 when the pending refunds tab is chosen.
     */
    var dataType = 0
    private lateinit var walletListAdapter: WalletTransactionAdapter
    private lateinit var pendRefundAdapter: PendingRefundAdapter
    private var isListShown = false
    /**
     * Reloaded from shared preferences on each getDataFromSharedPref call; null when no user is
     * stored, in which case the credential and ID fields below keep their empty defaults.
     */
    private var mDaewooUser: User? = null
    private var pDialog: SweetAlertDialog? = null
    /**
     * Login number and password sent with the balance login request; they stay empty if the stored
     * user returns null for them.
     */
    private var userPdmNumber = ""
    private var userPassword = ""
    /**
     * Parsed transaction-history reply; null until getUserWalletDetail gets a successful response,
     * and read again whenever the transactions tab is tapped.
     */
    var userWalletResponse: UserWalletResponse? = null
    /**
     * Stays null until the refund lookup returns a non-empty array; an empty array leaves it as it
     * was.
     */
    var pendingRefundList: ArrayList<PendingRefund>? = null
    var userType = ""
    /**
     * Filled from getPD_Number and sent as the user ID in the history and top-up requests.
     */
    var daewooEncodedNumber = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserWalletLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before getDataFromSharedPref, which may start the login request whose callbacks
        // call pDialog!!.dismiss().
        initProgressDialog()
        getDataFromSharedPref()
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.topUp.setOnClickListener { showTopUpPaymentOptionDialog() }
        binding.rvTransactionList.layoutManager = LinearLayoutManager(this)
        // Uses the ID that getDataFromSharedPref just set; with no stored user it sends an empty
        // string.
        getUserWalletDetail(daewooEncodedNumber)
        // The refund lookup runs only when the stored user has a cell number, which becomes the
        // requestNo query value.
        if (mDaewooUser?.get_Cell_Number() != null) {
            getUserPendingRefunds(mDaewooUser?.get_Cell_Number()!!)
        }
        // The tab handlers only read data that is already fetched; tapped before a response
        // arrives, they show the "not found" message instead.
        binding.btnUserTransactions.setOnClickListener {
            dataType = 0
            changeViewSelectionType(binding.btnUserTransactions, binding.btnPendingRefunds)
            changeTextViewColor(binding.txtTransaction, binding.txtPendingRefund)
            // The size is null when there is no response or no list, so either case falls through
            // to the message.
            if (userWalletResponse?.getTransactionList()?.size != null && userWalletResponse?.getTransactionList()?.size!! > 0) {
                populateWalletDetail()
            } else {
                binding.rvTransactionList.visibility = View.GONE
                binding.txtNoDataFound.text = "No transaction found."
                binding.txtNoDataFound.visibility = View.VISIBLE
            }
        }
        binding.btnPendingRefunds.setOnClickListener {
            dataType = 1
            changeViewSelectionType(binding.btnPendingRefunds, binding.btnUserTransactions)
            changeTextViewColor(binding.txtPendingRefund, binding.txtTransaction)
            if (pendingRefundList != null && pendingRefundList!!.size > 0) {
                // A new adapter is built on every tap from the current list, so refunds that
                // arrived after an earlier tap are shown.
                pendRefundAdapter = PendingRefundAdapter(this, pendingRefundList)
                binding.rvTransactionList.adapter = pendRefundAdapter
                binding.txtNoDataFound.visibility = View.GONE
                binding.rvTransactionList.visibility = View.VISIBLE
            } else {
                binding.rvTransactionList.visibility = View.GONE
                binding.txtNoDataFound.text = "No pending refund request found."
                binding.txtNoDataFound.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called from onCreate and again from onResume, so a first launch sends two balance logins and
     * each return to the screen sends another.
     */
    private fun getDataFromSharedPref() {
        isListShown = false
        mDaewooUser = Utils.GET_USER_FROM_SHARED_PREFS(this@WalletActivity)
        if (mDaewooUser != null) {
            // Any exception from a getter is swallowed here, leaving later fields at their old
            // values and skipping the login request.
            try {
                if (mDaewooUser!!.getPDNUMBER_FOR_LOGIN() != null) {
                    userPdmNumber = mDaewooUser!!.getPDNUMBER_FOR_LOGIN()
                }
                if (mDaewooUser!!.getPassword() != null) {
                    userPassword = mDaewooUser!!.getPassword()
                }
                if (mDaewooUser!!.getUSER_TYPE() != null) {
                    userType = mDaewooUser!!.getUSER_TYPE()
                }
                // Shows the cached points at once; the login response later replaces them. For
                // example, a stored "1,250" is shown as "Rs. 1,250".
                if (mDaewooUser!!.get_points() == "") {
                    if (userType == "M") {
                        binding.txtUserBalance.text = "Rs. 0"
                    } else {
                        binding.txtUserBalance.text = "Rs. 0"
                    }
                } else {
                    if (userType == "M") {
                        binding.txtUserBalance.text = "Rs. " + mDaewooUser!!.get_points()
                    } else {
                        binding.txtUserBalance.text = "Rs. " + mDaewooUser!!.get_points()
                    }
                }
                if (mDaewooUser!!.getPD_Number() != null) {
                    daewooEncodedNumber = mDaewooUser!!.getPD_Number()
                }
                // Offline, no login is sent and the cached balance stays on screen.
                if (Utils.DETECT_INTERNET_CONNECTION(this@WalletActivity)) {
                    loginUserToCheckPoints(userPdmNumber, userPassword)
                } else {
                    Utils.TOAST_NO_INTERNET_CONNECTION(
                        this@WalletActivity,
                        "" + resources.getString(R.string.no_internet_connection)
                    )
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The dialog is not cancelable, so only the request callbacks close it.
     */
    private fun initProgressDialog() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.progressHelper.setBarColor(Color.parseColor("#3949AB"))
        pDialog!!.setTitleText("Please Wait ...")
        pDialog!!.setCancelable(false)
    }

    /**
     * The chosen method returns through onItemClick, which this activity implements as the sheet's
     * ItemClickListener.
     */
    private fun showTopUpPaymentOptionDialog() {
        if (Utils.DETECT_INTERNET_CONNECTION(this@WalletActivity)) {
            val showTopUpMethodsSheet = ShowTopUpMethodsSheet()
            showTopUpMethodsSheet.show(supportFragmentManager, "ShowTopUpMethodsSheet")
        } else {
            Utils.TOAST_ERROR(
                this@WalletActivity,
                "" + resources.getString(R.string.no_internet_connection)
            )
        }
    }

    /**
     * The amount must be integer text; toInt() throws NumberFormatException for input such as
     * "10.5" or an empty string.
     */
    override fun onConfirmInputForJazzCashPayment(amount: String, phoneNumber: String) {
        if (Utils.DETECT_INTERNET_CONNECTION(this@WalletActivity)) {
            call_webservice_for_jazz_cash_top_up(phoneNumber, amount.toInt())
        } else {
            Utils.TOAST_NO_INTERNET_CONNECTION(
                this@WalletActivity,
                "" + resources.getString(R.string.no_internet_connection)
            )
        }
    }

    override fun onConfirmInputForEasyPaisaPayment(amount: String, phoneNumber: String, email: String) {
        // Converting through toInt() normalises the amount text, so "0500" is sent as "500";
        // non-integer text throws.
        callWebServiceForEasyPaisaPayment(amount.toInt().toString() + "", phoneNumber, email)
    }

    override fun onItemClick(itemPosition: Int) {
        // Position 0 opens the first payment sheet and position 1 the second; other positions do
        // nothing.
        when (itemPosition) {
            0 -> {
                val jazzCashPaymentSheet = ShowJazzCashTopUpSheet()
                jazzCashPaymentSheet.show(supportFragmentManager, "ShowJazzCashPaymentSheet")
            }
            1 -> {
                val easyPaisaTopUpSheet = ShowEasyPaisaTopUpSheet()
                easyPaisaTopUpSheet.show(supportFragmentManager, "ShowJazzCashPaymentSheet")
            }
        }
    }

    override fun onBottomSheetDismiss() {
    }

    /**
     * The pattern groups digits in threes, so "1234567" becomes "1,234,567". The input must parse
     * as an Int; other text, or a value above Int.MAX_VALUE, throws NumberFormatException.
     */
    private fun getFormattedPoints(points: String): String {
        val formatter = DecimalFormat("#,###,###")
        return formatter.format(points.toInt())
    }

    private fun loginUserToCheckPoints(mPdmNo: String, password: String) {
        // Skips the request when the activity is closing, because showing the dialog needs a live
        // window.
        if (!isFinishing && !isDestroyed) {
            pDialog?.show()
            val completeUrl = WebServices.LOGIN_USER(this@WalletActivity)
            val strReq: StringRequest = object : StringRequest(Method.POST, completeUrl,
                Response.Listener { response: String? ->
                    try {
                        val jsonObject = JSONObject(response)
                        val Success = jsonObject.getString("Success")
                        // Success is read as a string and matched with contains, so both a JSON
                        // true and the string "true" pass.
                        if (Success.contains("true")) {
                            // Only the first entry of the response carries the balance
                            val userRecord = jsonObject.getJSONArray("Response").getJSONObject(0)
                            val mPoints = userRecord.getString("DM_POINTS")
                            val mFormattedPoints: String = getFormattedPoints(mPoints)
                            // Saving the formatted points back to preferences lets the next
                            // getDataFromSharedPref show this balance before its own login
                            // returns.
                            if (mDaewooUser != null) {
                                mDaewooUser!!.set_points(mFormattedPoints)
                                Utils.SAVE_USER_TO_SHAREDPREFS(this@WalletActivity, mDaewooUser)
                            }
                            if (userType == "M") {
                                binding.txtUserBalance.text = "Rs. $mFormattedPoints"
                            } else {
                                binding.txtUserBalance.text = "Rs. $mFormattedPoints"
                            }
                            pDialog!!.dismiss()
                        } else {
                            pDialog!!.dismiss()
                            Utils.TOAST_ERROR_RESPONSE(
                                this@WalletActivity,
                                "" + resources.getString(R.string.no_response_from_server)
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        pDialog!!.dismiss()
                        Utils.TOAST_ERROR_RESPONSE(
                            this@WalletActivity,
                            "" + resources.getString(R.string.no_response_from_server)
                        )
                    }
                },
                Response.ErrorListener { error: VolleyError ->
                    pDialog!!.dismiss()
                    // Only timeouts produce a message; other Volley errors just close the dialog.
                    if (error.toString().contains("TimeoutError")) {
                        Utils.TOAST_ERROR_RESPONSE(
                            this@WalletActivity,
                            "" + resources.getString(R.string.no_response_from_server)
                        )
                    }
                }) {
                // The login form fields come from WebServices.ATTRIBUTE_LOGIN_USER with the stored
                // login number and password.
                override fun getParams(): Map<String, String> {
                    return WebServices.ATTRIBUTE_LOGIN_USER(
                        "LoginUser", mPdmNo, password, "Android", "",
                        "true"
                    )
                }
            }
            // 25-second initial timeout, with Volley's default retry count and backoff multiplier.
            strReq.retryPolicy = DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            AppController.getInstance().addToRequestQueue(strReq)
        }
    }

    /**
     * Re-reads the stored user and refreshes the balance each time the screen comes back to the
     * front.
     */
    override fun onResume() {
        super.onResume()
        getDataFromSharedPref()
    }

    private fun callWebServiceForEasyPaisaPayment(amount: String, phone: String, email: String) {
        pDialog!!.show()
        // The ID, type and amount are appended as they are, while the phone number and email are
        // URL-encoded as UTF-8.
        val webServiceUrl = (Config.Base_Url_Phone_API_2 + "api/topup/topupEpayMA?userID="
                + mDaewooUser!!.getPD_Number() + "&userType=" + mDaewooUser!!.getUSER_TYPE()
                + "&accountMobileNo=" + URLEncoder.encode(phone, "UTF-8")
                + "&emailId=" + URLEncoder.encode(email, "UTF-8")
                + "&topupAmount=" + amount)
        val strReq: StringRequest = object : StringRequest(
            Method.GET, webServiceUrl,
            Response.Listener { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; a
                    // missing key throws JSONException, which the catch below turns into a toast.
                    val isSuccess = jsonObject.getBoolean("Success")
                    val info = jsonObject.getString("Response")
                    // The dialog is closed only if it is still showing and the activity is not
                    // finishing.
                    if (!isFinishing && pDialog != null && pDialog!!.isShowing) {
                        pDialog!!.dismiss()
                    }
                    if (isSuccess) {
                        // On success the server's message is shown and the balance login runs
                        // again, showing the progress dialog once more.
                        Utils._Show_Ok_Dialog(this@WalletActivity, "Success", info)
                        loginUserToCheckPoints(userPdmNumber, userPassword)
                    } else {
                        // On failure the server's text is shown, or a fixed message when that text
                        // is empty.
                        _Show_Ok_Dialog(if (StringUtils.isEmpty(info)) "Unable to top up your account. Please try again." else info)
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        this@WalletActivity,
                        "Unable to top up your account. Please try again.",
                        Toast.LENGTH_LONG
                    ).show()
                    pDialog!!.dismiss()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                if (!isFinishing) {
                    pDialog!!.dismiss()
                    if (error.toString().contains("TimeoutError")) {
                        Utils.TOAST_ERROR_RESPONSE(
                            this@WalletActivity,
                            "" + resources.getString(R.string.no_response_from_server)
                        )
                    }
                }
            }) {
            // Sends no form parameters; everything travels in the URL query.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                return params
            }
        }
        // 500-second initial timeout with Volley's default retries and backoff.
        strReq.retryPolicy = DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(strReq)
    }

    private fun call_webservice_for_jazz_cash_top_up(phone_number: String, amount: Int) {
        pDialog!!.show()
        // The email parameter is left empty. If no user is stored, the ?. calls put the text
        // "null" into the URL.
        val completeUrl = (Config.Base_Url_Phone_API_2 + "api/topup/topupJazz?userID="
                + mDaewooUser?.getPD_Number() + "&userType="
                + mDaewooUser?.getUSER_TYPE() + "&accountMobileNo=" + URLEncoder.encode(phone_number, "UTF-8")
                + "&emailId=&topupAmount=" + amount)
        val strReq: StringRequest = object : StringRequest(
            Method.GET, completeUrl,
            Response.Listener { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    val Success = jsonObject.getString("Success")
                    val info = jsonObject.getString("Response")
                    // On success the balance is refreshed and the server's Response text is shown
                    // as a toast.
                    if (Success.contains("true")) {
                        loginUserToCheckPoints(userPdmNumber, userPassword)
                        pDialog?.dismiss()
                        Utils.TOAST_ERROR_RESPONSE(this@WalletActivity, "" + info)
                    } else {
                        pDialog!!.dismiss()
                        _Show_Ok_Dialog("" + info)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    pDialog!!.dismiss()
                    Utils.TOAST_ERROR_RESPONSE(this@WalletActivity, "Unable to top up your account. Please try again.")
                }
            },
            Response.ErrorListener { error: VolleyError ->
                pDialog!!.dismiss()
                if (error.toString().contains("TimeoutError")) {
                    Utils.TOAST_ERROR_RESPONSE(
                        this@WalletActivity,
                        "" + resources.getString(R.string.no_response_from_server)
                    )
                }
            }) {
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                return params
            }
        }
        strReq.retryPolicy = DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(strReq)
    }

    /**
     * Builds a custom alert from show_done_dialog with an error icon, a fixed title and the given
     * message; both buttons only dismiss it.
     */
    fun _Show_Ok_Dialog(message: String) {
        // Skips the dialog while the activity is finishing, because there would be no window to
        // attach it to.
        if (!isFinishing) {
            val dialog = AlertDialog.Builder(this@WalletActivity)
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.show_done_dialog, null)
            dialog.setView(dialogView)
            val txtIcon = dialogView.findViewById<AppCompatImageView>(R.id.dialogImage)
            val ok_Button = dialogView.findViewById<TextView>(R.id.btnDone)
            val cancel_Button = dialogView.findViewById<TextView>(R.id.btnCancel)
            val txtDialogTitle = dialogView.findViewById<TextView>(R.id.txtDialogTitle)
            val txtDialogMessage = dialogView.findViewById<TextView>(R.id.txtDialogMessage)
            txtIcon.setImageResource(R.drawable.ic_error_mark)
            txtDialogTitle.text = "Dear Customer"
            txtDialogMessage.text = message
            val alertDialog = dialog.create()
            if (alertDialog.window != null) {
                // The window background is made transparent, so only the inflated layout's own
                // background is drawn.
                alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            }
            ok_Button.setOnClickListener { alertDialog.dismiss() }
            cancel_Button.setOnClickListener { alertDialog.dismiss() }
            alertDialog.show()
        }
    }

    /**
     * Form-POST top-up to BASE_URL with parameters from WebServices.ATTRIBUTE_JAZZ_CASH_TOP_UP; it
     * reads its message from "Info" and shows it as a toast on success and on failure.
     */
    private fun callWebserviceForJazzCashTopUp(phone_number: String, amount: Int) {
        pDialog!!.show()
        val completeUrl = WebServices.BASE_URL(this@WalletActivity)
        val strReq: StringRequest = object : StringRequest(Method.POST, completeUrl,
            Response.Listener { response: String ->
                try {
                    val jsonObject = JSONObject(response)
                    val Success = jsonObject.getString("Success")
                    val info = jsonObject.getString("Info")
                    if (Success.contains("true")) {
                        loginUserToCheckPoints(userPdmNumber, userPassword)
                        pDialog!!.dismiss()
                        Utils.TOAST_ERROR_RESPONSE(this@WalletActivity, "" + info)
                    } else {
                        pDialog!!.dismiss()
                        Utils.TOAST_ERROR_RESPONSE(this@WalletActivity, "" + info)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    pDialog!!.dismiss()
                    Utils.TOAST_ERROR_RESPONSE(this@WalletActivity, "Unable to top up your account. Please try again.")
                }
            },
            Response.ErrorListener { error: VolleyError ->
                pDialog?.dismiss()
                if (error.toString().contains("TimeoutError")) {
                    Utils.TOAST_ERROR_RESPONSE(
                        this@WalletActivity,
                        "" + resources.getString(R.string.no_response_from_server)
                    )
                }
            }) {
            override fun getParams(): Map<String, String> {
                return WebServices.ATTRIBUTE_JAZZ_CASH_TOP_UP(
                    "TopupJazz",
                    phone_number,
                    daewooEncodedNumber,
                    "Android",
                    amount,
                    userType
                )
            }
        }
        // 25-second initial timeout with Volley's default retries and backoff.
        strReq.retryPolicy = DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(strReq)
    }

    /**
     * Posts the GetUserTransaction action and parses the whole reply with Gson into
     * userWalletResponse.
     */
    private fun getUserWalletDetail(daewooPdmNumber: String) {
        pDialog?.show()
        val completeUrl = WebServices.BASE_URL(this@WalletActivity)
        val strReq: StringRequest = object : StringRequest(Method.POST, completeUrl,
            Response.Listener { response: String? ->
                pDialog?.dismiss()
                try {
                    if (response != null) {
                        val jsonObject = JSONObject(response)
                        // Success is checked twice, once with org.json and again through the Gson
                        // model, before the list is used.
                        if (jsonObject.optBoolean("Success")) {
                            userWalletResponse = Gson().fromJson(
                                response.toString(),
                                UserWalletResponse::class.java
                            )
                            if (userWalletResponse != null && userWalletResponse?.getSuccess() != null && userWalletResponse?.getSuccess()!!) {
                                // With an empty or absent list nothing is drawn here; the message
                                // appears only when the transactions tab is tapped.
                                if (userWalletResponse?.getTransactionList()?.size != null && userWalletResponse?.getTransactionList()?.size!! > 0) {
                                    populateWalletDetail()
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                pDialog?.dismiss()
                if (error.toString().contains("TimeoutError")) {
                    Utils.TOAST_ERROR_RESPONSE(
                        this@WalletActivity,
                        "" + resources.getString(R.string.no_response_from_server)
                    )
                }
            }) {
            override fun getParams(): Map<String, String> {
                return WebServices.ATTRIBUTE_ORDER_HISTORY(
                    "GetUserTransaction",
                    "Android",
                    daewooPdmNumber
                )
            }
        }
        // 20-second initial timeout with Volley's default retries and backoff.
        strReq.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(strReq)
    }

    // Fills pendingRefundList once the server answers
    private fun getUserPendingRefunds(userCellNumber: String) {
        // GET request with the cell number appended to the query as it is, and no form body.
        pDialog?.show()
        val completeUrl = (Config.Base_Url_Phone_API_2
                + "api/refunds/trackPendRefund?requestNo=" + userCellNumber)
        val strReq: StringRequest = object : StringRequest(Method.GET, completeUrl,
            Response.Listener { response: String? ->
                pDialog?.dismiss()
                try {
                    if (response != null) {
                        // The body must be a top-level JSON array; an object or other text throws
                        // JSONException, which is logged and leaves the list unchanged.
                        val jsonArray = JSONArray(response)
                        if (jsonArray.length() > 0) {
                            // A fresh list is built for each reply, so repeated lookups do not
                            // pile up duplicates.
                            pendingRefundList = ArrayList()
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                val pendingRefund = PendingRefund()
                                val jsonObject = jsonArray.getJSONObject(i)
                                // optString returns an empty string for missing keys, so an entry
                                // with absent fields is still added.
                                val refId = jsonObject.optString("REQ_ID")
                                var refDate = jsonObject.optString("REQ_DATE")
                                val refDeparture = jsonObject.optString("REQ_DEPARTURE")
                                val refArrival = jsonObject.optString("REQ_ARRIVAL")
                                // Keep only the date part of an ISO date-time
                                if (refDate.contains("T")) {
                                    // A value shaped like "<date>T<time>" keeps only the text
                                    // before the first T.
                                    val arr = refDate.split("T".toRegex()).toTypedArray()
                                    refDate = arr[0]
                                }
                                pendingRefund.setId(refId)
                                pendingRefund.setDate(refDate)
                                pendingRefund.setDeparture(refDeparture)
                                pendingRefund.setArrival(refArrival)
                                pendingRefundList?.add(pendingRefund)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                if (!isFinishing) {
                    pDialog?.dismiss()
                    if (error.toString().contains("TimeoutError")) {
                        Utils.TOAST_ERROR_RESPONSE(
                            this@WalletActivity,
                            "" + resources.getString(R.string.no_response_from_server)
                        )
                    }
                }
            }) {
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                return params
            }
        }
        // 20-second initial timeout with Volley's default retries and backoff.
        strReq.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(strReq)
    }

    /**
     * Called from both the history response and the transactions tab; each call builds a new
     * adapter from the current list and the stored user's name.
     */
    private fun populateWalletDetail() {
        if (userWalletResponse?.getTransactionList()?.size != null && userWalletResponse?.getTransactionList()?.size!! > 0) {
            binding.rvTransactionList.visibility = View.VISIBLE
            binding.txtNoDataFound.visibility = View.GONE
            walletListAdapter =
                WalletTransactionAdapter(
                    this,
                    userWalletResponse?.getTransactionList(),
                    mDaewooUser?.get_User_Name().toString()
                )
            binding.rvTransactionList.adapter = walletListAdapter
        } else {
            binding.rvTransactionList.visibility = View.GONE
            binding.txtNoDataFound.text = "No transaction found."
            binding.txtNoDataFound.visibility = View.GONE
        }
    }

    /**
     * Finishes the activity and plays a slide-right transition in place of the default animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    /**
     * Marks the tapped tab with the selected background and the other tab with the unselected
     * background.
     */
    private fun changeViewSelectionType(selectedLayout: LinearLayout, firstUnselectedLayout: LinearLayout) {
        selectedLayout.setBackgroundResource(R.drawable.ticket_type_selected)
        firstUnselectedLayout.setBackgroundResource(R.drawable.ticket_type_unselected)
    }

    /**
     * Colours the selected tab's label in the primary colour and the other label in grey.
     */
    private fun changeTextViewColor(selectedTextView: TextView, firstUnselectedTextView: TextView) {
        selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        firstUnselectedTextView.setTextColor(ContextCompat.getColor(this, R.color.new_grey_color))
    }
}

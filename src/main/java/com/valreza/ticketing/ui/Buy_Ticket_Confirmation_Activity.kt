/*
 * Runs the ticket confirmation screen and the payment flow for a held booking. It fills its fields
 * from the launching intent and from the stored user, binds them to the views, and keeps meal-box
 * choices reported through updatebox. Pressing pay posts the booking to the calculate-fare
 * endpoint. That response fills the shared amount, discount, wallet and gateway fields, then opens
 * either the transaction-type sheet or, for dynamic fare, the payment sheet directly. The sheets
 * call back into onDifferentTransactionTypeClick, onItemClick and the onConfirmInput methods,
 * which send wallet, mobile-wallet or card purchase requests. Those request bodies come from the
 * seat list and selectedTransactionType. In buy mode a local broadcast receiver updates the timer
 * text and cancels the booking when told the time is over; all requests share the Volley queue and
 * one progress dialog, pDialog.
 */
package com.valreza.ticketing.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.NewAddsOnAdapter
import com.valreza.ticketing.databinding.ActivityBuyTicketConfirmation2Binding
import com.valreza.ticketing.interfaces.AskPaymentSheetClickListener
import com.valreza.ticketing.interfaces.UpdateBox
import com.valreza.ticketing.model.PaymentGateway
import com.valreza.ticketing.model.Seat_Info
import com.valreza.ticketing.model.Ticket_Member_Seat_Information
import com.valreza.ticketing.model.Ticket_Qr_Information
import com.valreza.ticketing.model.User
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.sheets.ShowEasyPaisaPaymentSheet
import com.valreza.ticketing.sheets.ShowJazzCashPaymentSheet
import com.valreza.ticketing.sheets.ShowPaymentSheet
import com.valreza.ticketing.sheets.ShowTransactionMethodsSheet
import com.valreza.ticketing.utils.AppUtils
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.valreza.ticketing.utils.Utils.DETECT_INTERNET_CONNECTION
import com.valreza.ticketing.utils.Utils.GET_USER_FROM_SHARED_PREFS
import com.valreza.ticketing.utils.Utils.GetUserToken
import com.valreza.ticketing.utils.Utils.TOAST_ERROR
import com.valreza.ticketing.utils.Utils.TOAST_ERROR_RESPONSE
import com.valreza.ticketing.utils.Utils._IS_PAY_CLICK
import com.valreza.ticketing.utils.Utils._IS_SEAT_BOOK
import com.valreza.ticketing.utils.Utils.isTokenSendToServer
import com.valreza.ticketing.utils.Utils.sendRegistrationToServer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import libs.mjn.prettydialog.PrettyDialog

import me.drakeet.materialdialog.MaterialDialog

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifDrawable

/**
 * Booking, amount and discount state lives in mutable fields that several asynchronous callbacks
 * read and write, so order matters. calculateFareForBookingV6 must succeed before any payment path
 * runs. onDifferentTransactionTypeClick parses actualPayableAmount,
 * checkDaewooWalletPointsForTransaction parses WalletPoints, and the purchase bodies use the
 * daewoo field, which that call fills in. The class implements UpdateBox and the sheet listener
 * interfaces, so each sheet's choice comes back here as a callback rather than as a return value.
 */
class Buy_Ticket_Confirmation_Activity : AppCompatActivity(),
    UpdateBox,
    ShowPaymentSheet.ItemClickListener,
    AskPaymentSheetClickListener,
    ShowTransactionMethodsSheet.TransactionTypeClickListener {

    /**
     * Assigned in onCreate before any other method runs; the receiver, the click handlers and the
     * network callbacks all write to its views.
     */
    lateinit var binding: ActivityBuyTicketConfirmation2Binding

    private var addOnAdapter: NewAddsOnAdapter? = null
    private var userName: String? = null
    private var userCellNumber: String? = null
    private var _Email_Address: String? = null
    /**
     * Read from the "seats_size" extra, defaulting to 0 when absent, and shown only as the ticket
     * count; the fare sent to the server does not depend on it.
     */
    private var seats_size: Int = 0
    /**
     * Overwritten with Integer.parseInt(totalFare) at the start of each fare or discount call, so
     * a missing or non-numeric "totalfare" extra throws there.
     */
    private var fare: Int = 0
    /**
     * Holds the last wallet balance read. generallyCheckDaewooWalletPoints sets it from the
     * getPoints response, checkDaewooWalletPointsForTransaction sets it from WalletPoints, and
     * showPaymentMethodsBottomSheet sets it from its argument.
     */
    private var points: Int = 0

    /**
     * Seat list from the "bookinginfo" parcelable extra. It is handed to the adapter, and every
     * JSON builder reads it with !!, so the extra must be present before any purchase is
     * attempted.
     */
    private var _seatinfo_new: ArrayList<Seat_Info>? = null
    var ticket_member_seat_information: Ticket_Member_Seat_Information? = null
    var ticket_qr_information: Ticket_Qr_Information? = null
    var pDialog: SweetAlertDialog? = null
    /**
     * Code of the held booking from the "bookcode" extra; it goes into the fare and discount
     * calls, every purchase body, and the cancel URL in callDeleteBookingAPI.
     */
    private var bookCode: String? = null
    private var GatewayId: String? = null
    private var GatewayName: String? = null
    private var GatewayImage: String? = null
    private var GatewayLoadingText: String? = null
    private var GatewayURL: String? = null
    /**
     * Null until a successful fare response rebuilds it. changeProgressDialogForCreditCard reads
     * index 0 with !!, so the card path depends on that response having been parsed.
     */
    private var ArraylistPaymentGateway: ArrayList<PaymentGateway>? = null
    private var bookingNumber: String? = null
    private var fullDepartureName: String? = null
    private var fullArrivalName: String? = null
    private var departureId: String? = ""
    private var arrivalId: String? = ""
    /**
     * String amounts from the extras, parsed with Integer.parseInt in several places; both must
     * hold plain integer text such as "3000" for the discounted display to be chosen.
     */
    private var totalFare: String? = null
    private var discountedPrice: String? = null
    private var departureTime: String? = null
    private var arrivalTime: String? = null
    private var shortArrival: String? = null
    private var shortdepar: String? = null
    private var bookingDate: String? = null
    private var _Seats: String? = null
    var Info: String? = null
    /**
     * Price of one meal box; together with counteraddon it is set only by updatebox and gives the
     * add-on part of a total, price times count.
     */
    private var pricebox: Int = 0
    var counteraddon: Int = 0
    /**
     * Start at "0" so that a fare call made before any meal box is chosen still sends addOnCode
     * "0" and addOnQty "0"; updatebox replaces both with the latest box code and count.
     */
    var addOnCode = "0"
    var addOnQty = "0"
    /**
     * Token returned by sendAndroidDeviceId during setup; it is kept in this field but nothing
     * else here reads it.
     */
    var alreadyToken: String? = null
    /**
     * Copied from user.daewoo_no by the fare, discount and points methods; the Jazz, EasyPaisa and
     * card request bodies use this field, not their parameter, as userID.
     */
    private var daewoo: String? = null
    private var Password_daewoo: String? = null
    var builder: AlertDialog.Builder? = null
    var alertDialog: AlertDialog? = null
    var gifFromResource: GifDrawable? = null
    private var Logout: String? = null
    var user: User? = null
    var Date_Selected: String? = null
    private var generatedTicketNumber: String? = null
    /**
     * True only when the "bookseat" extra equals "buy" ignoring case. It decides whether the timer
     * receiver is registered, whether the timer text is visible, and whether back asks before
     * cancelling the booking.
     */
    private var ticketBuying = false

    /**
     * Set from the fare response with optBoolean and optString, so a response without
     * "jazz_discount_active" leaves the discount off and the message empty instead of failing the
     * parse.
     */
    private var isJazzCashDiscountAvailable = false
    private var jazzCashDiscountMessage = ""
    private var WalletPurchaseMessage: String? = null
    private var WalletPoints: String? = null
    /**
     * Taken from IsWalletPurchaseAllowed; it is passed to the transaction-type sheet and picks the
     * empty discountMode branch in the body builders that check it.
     */
    private var isWalletTransactionAllowed = false

    /**
     * Kept on the activity so the wallet purchase request object exists beyond
     * buyTicketsThroughWallet.
     */
    private var walletPurchaseRequest: JsonObjectRequest? = null
    var custom_font: Typeface? = null
    private var Cards_Count: Int = 0
    private var Jazz_Count: Int = 0
    /**
     * Fare plus meal boxes. For example totalFare 3000 with two boxes at 250 gives 3500; updatebox
     * shows it, and checkDaewooWalletPointsForTransaction also writes it when counteraddon is
     * positive.
     */
    private var includefare: Int = 0
    /**
     * Stays 0 unless the "busTypeSeats" extra is present; a value of 42 or 29 makes the screen
     * show the plain total fare even when a lower discountedPrice was passed.
     */
    var busTypeSeats:Int = 0
    private var User_Type: String = ""
    var Daewoo_For_Standard: String? = ""
    var btnSubmit: Button? = null

    /**
     * These flags come from IsDiscountApplicable, IsVaccDiscountAvailable and IsCashbackApplicable
     * in the fare response; the general and cashback flags pick discountMode in the request
     * bodies.
     */
    private var coronaCheckBox: RadioButton? = null
    private var isGeneralDiscountApplicable = false
    private var isCoronaDiscountAvailable = false
    private var isCashbackApplicable = false
    private var isFromMain = false

    /**
     * Receives the timer broadcasts registered in onResume. A "timefinished" extra of true ends
     * the booking; otherwise "spenttime" in milliseconds is shown as minutes and seconds.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the timer reports the end, the text is cleared and the booking is cancelled
            // with isBack true, so a successful non-DBD cancel response closes the screen.
            if (intent.getBooleanExtra("timefinished", false)) {
                binding.txtTime.text = ""
                Toast.makeText(this@Buy_Ticket_Confirmation_Activity, "Your booking has been expired", Toast.LENGTH_SHORT).show()
                callDeleteBookingAPI(user!!.daewoo_no, bookCode, "86", true)
            } else {
                // Defaults to -1 when the extra is missing. For example 125000 ms gives toMinutes
                // 2 and toSeconds 125, and 125 minus 120 leaves 5, so the text reads "2 min, 5
                // sec".
                val currentSpentTime = intent.getLongExtra("spenttime", -1)
                binding.txtTime.text = "" + String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(currentSpentTime),
                    TimeUnit.MILLISECONDS.toSeconds(currentSpentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentSpentTime))
                )
            }
        }
    }

    /**
     * Redirect address from a successful card response; it is copied into the "web_url" extra for
     * Pay_Ticket_Amount_WebView_Activity.
     */
    private var url: String? = null
    /**
     * Amount fields kept as the server's strings. checkDaewooWalletPointsForTransaction and
     * onDifferentTransactionTypeClick later run Integer.parseInt on them, so they stay empty until
     * the fare response arrives and parsing them before then throws NumberFormatException.
     */
    private var actualPayableAmount = ""
    private var amountAfterGeneralDiscount = ""
    private var cashbackDiscountPercentage = ""
    private var actualPayableCashBackAmount = ""
    private var generalDiscountedAmount = ""
    private var coronaDiscountedAmount = ""
    private var cashbackDiscountedAmount = ""
    private var generalDiscountPercentage = ""
    private var totalDiscountedFare: String? = null
    /**
     * Starts from the "isDbdDiscount" extra and is replaced by IsDBDApplicable after each fare
     * response. It chooses the direct payment sheet, discountMode "none" in bodies, and
     * dbdFareAmount as the base in updatebox.
     */
    private var isDbdDiscount = false
    /**
     * Comes first from the "dbdFareAmount" extra, then is replaced by amountAfterGeneralDiscount
     * on each fare response; updatebox parses it with !! in DBD mode.
     */
    private var dbdFareAmount:String? = null
    private var isDbdDiscountAvailable:String? = "false"
    /**
     * The binding must be inflated and set before initializeBasicUI, because that method writes to
     * its views and attaches listeners to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyTicketConfirmation2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        initializeProgressDialog()
        initializeBasicUI()
    }

    override fun onResume() {
        // Cleared on every resume, before the buy or book mode is written to Config.IS_TO_BUY.
        Config.Book_Code = ""

        // The receiver is registered only in buy mode. ticketBuying is fixed in onCreate before
        // the first onResume, and onDestroy unregisters under the same flag. Unregistering first
        // keeps a single registration when the screen resumes again; it stays registered while
        // paused, so the expiry still cancels the booking.
        if (ticketBuying) {
            LocalBroadcastManager.getInstance(this@Buy_Ticket_Confirmation_Activity).unregisterReceiver(mMessageReceiver)
            LocalBroadcastManager.getInstance(this@Buy_Ticket_Confirmation_Activity).registerReceiver(mMessageReceiver,IntentFilter("com.app.daewoo.miles.schedule.timer"))
            // Config.IS_TO_BUY is a shared setting, so the mode is written again on every resume,
            // not once at creation.
            Config.IS_TO_BUY = "buy"
        } else {
            Config.IS_TO_BUY = "book"
        }
        super.onResume()
    }

    /**
     * The receiver is removed under the same ticketBuying flag used to register it. The progress
     * dialog is closed so it does not outlive the window, and any failure while doing so is
     * ignored.
     */
    override fun onDestroy() {
        if (ticketBuying) {
            LocalBroadcastManager.getInstance(this@Buy_Ticket_Confirmation_Activity).unregisterReceiver(mMessageReceiver)
        }
        try {
            if (pDialog != null && pDialog!!.isShowing) {
                pDialog!!.dismiss()
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Reads the intent extras into fields, binds them to the views, attaches the seat adapter and
     * click handlers, and picks the fare display. It runs inside onCreate, so ticketBuying is
     * settled before the first onResume reads it.
     */
    private fun initializeBasicUI() {
        user = GET_USER_FROM_SHARED_PREFS(this)
        // Sends the push token to the server if it has not been sent yet; the returned token is
        // only stored.
        alreadyToken = sendAndroidDeviceId()
        val intent = this@Buy_Ticket_Confirmation_Activity.intent
        shortArrival = intent.getStringExtra("shortArrival")
        shortdepar = intent.getStringExtra("shortDepar")
        dbdFareAmount = intent.getStringExtra("dbdFareAmount")
        isFromMain = intent.getBooleanExtra("isFromMain", false)
        bookCode = intent.getStringExtra("bookcode")
        bookingNumber = intent.getStringExtra("bookno")
        fullDepartureName = intent.getStringExtra("full_departure_name")
        fullArrivalName = intent.getStringExtra("full_arrival_name")
        totalFare = intent.getStringExtra("totalfare")
        discountedPrice = intent.getStringExtra("discountedPrice")
        departureId = intent.getStringExtra("departureid")
        arrivalId = intent.getStringExtra("arrivalid")
        departureTime = intent.getStringExtra("departure_time")
        arrivalTime = intent.getStringExtra("arrival_time")
        bookingDate = intent.getStringExtra("date")
        _Seats = intent.getStringExtra("seats")
        seats_size = intent.getIntExtra("seats_size", 0)
        Date_Selected = intent.getStringExtra("dat_match")
        Logout = intent.getStringExtra("logout")
        userName = intent.getStringExtra("user_name")
        // Kept as a string; the check below turns it into the boolean isDbdDiscount.
        isDbdDiscountAvailable = intent.getStringExtra("isDbdDiscount")
        if(intent.hasExtra("busTypeSeats")){
            busTypeSeats = intent.getIntExtra("busTypeSeats",0)
        }
        // The travel time and bus type fall back to "N/A" when their extras are absent.
        if (intent.hasExtra("eta")) {
            estimatedTimeTravel = intent.getStringExtra("eta").toString()
            binding.txtTravelTime.setText(""+estimatedTimeTravel)
        } else {
            binding.txtTravelTime.setText("N/A")
        }
        if (intent.hasExtra("busType")) {
            busType = intent.getStringExtra("busType").toString()
            binding.txtBusType.setText(""+busType)
        } else {
            binding.txtBusType.setText("N/A")
        }

        // Case-insensitive, so "TRUE" or "true" gives true, while null, "" or any other text gives
        // false.
        isDbdDiscount = !StringUtils.isEmpty(isDbdDiscountAvailable) && isDbdDiscountAvailable!!.equals("true",true)

        userCellNumber = intent.getStringExtra("cell_no")
        _Email_Address = intent.getStringExtra("email")
        bookOrBuyOption = intent.getStringExtra("bookseat")
        Info = intent.getStringExtra("info")

        // Only when launched with isFromMain; both "info" and "bookno" must then be present, since
        // they are passed with !!.
        if (isFromMain) {
            AppUtils.saveAndShowMessage(this@Buy_Ticket_Confirmation_Activity, Info!!, bookingNumber!!)
        }
        binding.ticketNoFull.text = "" + Info
        binding.txtBookingNo.text = "" + bookingNumber
        _seatinfo_new = intent.getParcelableArrayListExtra("bookinginfo")

        // AppController.BoxAllowed only changes the wording of the prompt and of the total label;
        // the seat list is shown in both cases.
        if(AppController.BoxAllowed){
            binding.txt.text = "Do you want to add meal box to your tickets?"
            binding.txtTotalAmountLabel.text = "Total Payable (Incl. Meal Boxes)"
        } else {
            binding.txtTotalAmountLabel.text = "Total Payable"
            binding.txt.text = "Here are your seats list"
        }

        // Any value other than "buy", or a missing extra, gives book mode with the timer hidden.
        if (!StringUtils.isEmpty(bookOrBuyOption)) {
            if (bookOrBuyOption.equals("buy",true)) {
                ticketBuying = true
                binding.txtTime.visibility = View.VISIBLE
            } else {
                ticketBuying = false
                binding.txtTime.visibility = View.GONE
            }
        } else {
            ticketBuying = false
            binding.txtTime.visibility = View.GONE
        }

        binding.departureNameFull.text = fullDepartureName
        binding.arrivalNameFull.text = fullArrivalName
        binding.departureTimeFull.text = departureTime
        // A missing or empty arrival time shows "N/A".
        if(StringUtils.isEmpty(arrivalTime)){
            binding.arrivalTimeFull.text = "N/A"
        } else {
            binding.arrivalTimeFull.text = arrivalTime
        }

        // "user_name" must be present or !! throws. Encoded spaces are turned into spaces, so
        // "A%20B" shows as "A B".
        binding.userNameFull.text = userName!!.replace("%20"," ")
        binding.dateFull.text = bookingDate
        binding.seatQFull.text = _Seats

        // The user is loaded again here. If it is null, User_Type becomes the text "null", because
        // toString on a null reference returns that string.
        user = GET_USER_FROM_SHARED_PREFS(this)
        User_Type = user?.getUSER_TYPE().toString()
        // The seat list scrolls horizontally, and this activity is handed to the adapter along
        // with the seat list.
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.setLayoutManager(layoutManager)
        addOnAdapter = NewAddsOnAdapter(this@Buy_Ticket_Confirmation_Activity, _seatinfo_new)
        binding.recyclerView.setAdapter(addOnAdapter)
        binding.txtTotalTickets.text = ""+seats_size
        // Passed as daewoo_number to the fare call and on to the transaction sheet; the Jazz,
        // EasyPaisa and card methods also receive it but build their bodies from the daewoo field.
        userPdmNumber = user?.getPDNUMBER_FOR_LOGIN()



        // onBackPressed runs first, so in buy mode the confirmation dialog appears, and
        // _IS_SEAT_BOOK is set whether or not the user goes on to leave.
        binding.home.setOnClickListener {
            onBackPressed()
            Utils._IS_SEAT_BOOK = true
        }

        // Every payment starts here: with a connection, the fare is recalculated with isShowDialog
        // true so that the response opens the next sheet; without one, only a toast is shown.
        binding.buyTicketPay.setOnClickListener {
            if (DETECT_INTERNET_CONNECTION(this)) {
                calculateFareForBookingV6(userPdmNumber, bookCode, userCellNumber,true)
            } else {
                Toast.makeText(this,"Please check your internet connection and try again.",Toast.LENGTH_SHORT).show()
            }
        }
        // The banner does the same as the pay button.
        if(binding.discountbanner!=null){
            binding.discountbanner.setOnClickListener {
                if (DETECT_INTERNET_CONNECTION(this)) {
                    calculateFareForBookingV6(userPdmNumber, bookCode, userCellNumber,true)
                } else {
                    Toast.makeText(this,"Please check your internet connection and try again.",Toast.LENGTH_SHORT).show()
                }
            }
        }
        try {
            // The discount is shown only if busTypeSeats is neither 42 nor 29 and 0 <
            // discountedPrice < totalFare. For example totalFare 3000 and discountedPrice 2700
            // take the else branch: 3000 in red, 2700 as the discounted fare and the total
            // payable.
            if((busTypeSeats==42 || busTypeSeats==29) || (Integer.parseInt(discountedPrice.toString())<=0) || (Integer.parseInt(discountedPrice.toString()) >= Integer.parseInt(totalFare.toString()))){
                binding.payable.visibility = View.VISIBLE
                binding.payable.text = "Rs. " + totalFare
                binding.txtTotalPayableAmount.text = "Rs. " + totalFare
                binding.txtTotalPayableAmount.visibility = View.VISIBLE
                binding.txtDiscountedAmountLabel.visibility = View.GONE
                binding.discountLayout.visibility = View.GONE
                binding.txtDiscountedAmountFare.visibility = View.GONE
            } else {
                binding.payable.visibility = View.VISIBLE
                binding.payable.text = "Rs. " + totalFare
                binding.txtDiscountedAmountFare.text = "Rs. " + discountedPrice
                binding.payable.setTextColor(ContextCompat.getColor(this,
                    R.color.red_color
                ))
                binding.txtDiscountedAmountFare.setTextColor(ContextCompat.getColor(this,
                    R.color.careem_color_
                ))
                binding.txtTotalPayableAmount.setTextColor(ContextCompat.getColor(this,
                    R.color.navy_blue_color
                ))
                binding.txtTotalPayableAmount.text = "Rs. " + discountedPrice
                binding.txtTotalPayableAmount.visibility = View.VISIBLE
                binding.txtDiscountedAmountLabel.visibility = View.VISIBLE
                binding.txtDiscountedAmountFare.visibility = View.VISIBLE
            }
        } catch (e:Exception) {
            binding.payable.visibility = View.VISIBLE
            binding.payable.text = "Rs. " + totalFare
            binding.txtTotalPayableAmount.text = "Rs. " + totalFare
            binding.txtTotalPayableAmount.visibility = View.VISIBLE
            binding.txtDiscountedAmountLabel.visibility = View.GONE
            binding.discountLayout.visibility = View.GONE
            binding.txtDiscountedAmountFare.visibility = View.GONE
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Builds a new non-cancelable progress dialog each time. Callers rebuild it before showing
     * again, so that text or images set by the change...ForJazzCash, EasyPaisa or CreditCard
     * methods do not carry over.
     */
    private fun initializeProgressDialog() {
        pDialog = SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.progressHelper?.barColor = ContextCompat.getColor(this, R.color.colorPrimary)
        pDialog!!.titleText = "Please Wait ..."
        pDialog!!.setCancelable(false)
    }

    private var userPdmNumber: String? = null
    private var buyMode = "2"
    private var bookOrBuyOption: String? = null

    var estimatedTimeTravel = ""
    var busType = ""

    /**
     * Posts the booking, meal-box choice and dynamic-fare flag to the calculate-fare endpoint and
     * stores every amount, flag and gateway from the response in fields. With isShowDialog true a
     * successful response opens the next sheet; with false it only redraws the fare views.
     */
    private fun calculateFareForBookingV6(daewoo_number: String?, book_no: String?, cell_number: String?, isShowDialog: Boolean) {

        // Parsing and the user copies happen before the request, so a missing totalFare or user
        // throws here before anything is sent.
        fare = Integer.parseInt(totalFare!!)
        daewoo = user!!.daewoo_no
        Daewoo_For_Standard = daewoo
        Password_daewoo = user!!.password
        Cards_Count = user!!.get_Card_Count()
        Jazz_Count = user!!.get_Jazz_Count()

        // A dialog already on screen is left as it is; otherwise a fresh one is built and shown.
        if (pDialog != null) {
            if (!pDialog!!.isShowing) {
                initializeProgressDialog()
                pDialog!!.show()
            }
        }

        // addOnCode and addOnQty carry the latest updatebox values, so the server prices the meal
        // boxes into the amounts it returns.
        val params = JSONObject()
        try {
            params.put("bookTerminal", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)
            params.put("userType", user!!.getUSER_TYPE())
            params.put("userId", user!!.getPD_Number())
            params.put("addOnCode", addOnCode)
            params.put("addOnQty", addOnQty)
            params.put("isDynamicFareRoute",isDbdDiscount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var url: String
        url = Config.Base_Url_Phone_API_2 + "api/ticket/v6/calculateFareV7"

        // Volley's JsonObjectRequest without an explicit method sends a POST when a body is given,
        // as it is here.
        val CalculateFareV6Request = object : JsonObjectRequest(url, params,
            Response.Listener { response ->
                try {
                    // Success is read before the dialog is dismissed; if the key is missing, the
                    // JSONException handler below still dismisses it.
                    val isSuccess = response.getBoolean("Success")
                    dismissDialog()
                    if (isSuccess) {
                        val dataObj = response.getJSONObject("Data")
                        val paymentArray = response.getJSONArray("_Pgw")

                        isGeneralDiscountApplicable = dataObj.getBoolean("IsDiscountApplicable")
                        isCashbackApplicable = dataObj.getBoolean("IsCashbackApplicable")
                        isCoronaDiscountAvailable = dataObj.getBoolean("IsVaccDiscountAvailable")
                        isWalletTransactionAllowed = dataObj.getBoolean("IsWalletPurchaseAllowed")
                        isDbdDiscount = dataObj.getBoolean("IsDBDApplicable")

                        actualPayableAmount = dataObj.getString("ActualAmount")
                        amountAfterGeneralDiscount = dataObj.getString("Amount_Discounted")
                        actualPayableCashBackAmount = dataObj.getString("Amount_Cashback")
                        coronaDiscountedAmount = dataObj.getString("Amount_Vacc")
                        // From here on the DBD fare is the server's discounted amount, which
                        // updatebox and the DBD fare display use.
                        dbdFareAmount = amountAfterGeneralDiscount

                        generalDiscountedAmount = dataObj.getString("Amount_Discounted_Discount")
                        cashbackDiscountedAmount = dataObj.getString("Amount_Cashback_Cashback")
                        generalDiscountPercentage = dataObj.getString("DiscountPercentage")
                        cashbackDiscountPercentage = dataObj.getString("CashbackDiscount")
                        WalletPoints = dataObj.getString("WalletPoints")
                        WalletPurchaseMessage = dataObj.getString("WalletPurchaseMessage")
                        isJazzCashDiscountAvailable = dataObj.optBoolean("jazz_discount_active",false)
                        jazzCashDiscountMessage = dataObj.optString("jazz_discount_msg")

                        // Both calls in this class pass true, so the sheets open. The display
                        // branch under else only redraws the fare when the method is called with
                        // false.
                        if (isShowDialog) {
                            // With a dynamic fare the transaction-type choice is skipped, so
                            // selectedTransactionType keeps its previous value (1 by default) when
                            // the payment sheet opens.
                            if (isDbdDiscount) {
                                showPaymentMethodsBottomSheet(daewoo_number, fare, points, user, book_no, cell_number)
                            } else {
                                showTransactionOptionForPayment(userPdmNumber, book_no, cell_number, isWalletTransactionAllowed)
                            }
                        } else {
                            if (isDbdDiscount) {
                                binding.discountbanner.visibility = View.GONE
                                binding.payable.visibility = View.VISIBLE
                                binding.payable.setText("Rs. " + totalFare, TextView.BufferType.SPANNABLE)
                                binding.payable.setTextColor(ContextCompat.getColor(this@Buy_Ticket_Confirmation_Activity, R.color.DarkGray))

                                // The text was set with BufferType.SPANNABLE, so the cast to
                                // Spannable works; the span covers the whole "Rs. " string, which
                                // strikes through the original fare.
                                val spanStrike: Spannable = binding.payable.text as Spannable
                                val strike = StrikethroughSpan()
                                spanStrike.setSpan(strike, 0, binding.payable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                binding.payable.text = spanStrike

                                binding.txtDiscountedAmountFare.text = "Rs. " + dbdFareAmount
                                binding.txtDiscountedAmountFare.visibility = View.VISIBLE
                                binding.txtDiscountedAmountLabel.visibility = View.VISIBLE
                                binding.txtTotalPayableAmount.text = "Rs. " + dbdFareAmount
                                binding.txtTotalPayableAmount.visibility = View.VISIBLE
                                binding.txtTotalAmountLabel.visibility = View.VISIBLE
                            } else {
                                binding.discountbanner.visibility = View.VISIBLE
                                binding.txtDiscountedAmountFare.visibility = View.GONE
                                binding.txtDiscountedAmountLabel.visibility = View.GONE
                                binding.payable.visibility = View.VISIBLE
                                binding.payable.text = "Rs. " + totalFare
                                binding.payable.setTextColor(ContextCompat.getColor(this@Buy_Ticket_Confirmation_Activity, R.color.Navy))
                                binding.txtTotalPayableAmount.text = "Rs. " + totalFare
                                binding.txtTotalPayableAmount.visibility = View.VISIBLE
                            }
                        }
                        // The list is rebuilt on each successful response;
                        // changeProgressDialogForCreditCard and ForPaymentViaNewCard read its
                        // first entry.
                        ArraylistPaymentGateway = ArrayList()
                        for (i in 0 until paymentArray.length()) {
                            val gateway: JSONObject = paymentArray.getJSONObject(i)

                            GatewayId = gateway.getString("GatewayId")
                            GatewayImage = gateway.getString("GatewayImage")
                            GatewayLoadingText = gateway.getString("GatewayLoadingText")
                            GatewayName = gateway.getString("GatewayName")
                            GatewayURL = gateway.getString("GatewayURL")
                        }
                        ArraylistPaymentGateway!!.add(PaymentGateway(GatewayId, GatewayName, GatewayImage, GatewayLoadingText, GatewayURL))

                    } else if (isShowDialog) {
                        TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, response.getString("Response").toString())
                    }
                } catch (e: JSONException) {
                    dismissDialog()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                dismissDialog()
                if(isShowDialog) {
                    TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to purchase ticket.Please try again.")
                }
                Log.e("Exception", "" + error)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }

        // 60 seconds per attempt before Volley gives up on the response.
        CalculateFareV6Request.setRetryPolicy(DefaultRetryPolicy(
            60000,
            -1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        )
        AppController.getInstance().addToRequestQueue(CalculateFareV6Request)
    }

    /**
     * Hands the amounts, discounts, wallet data and meal-box counts from the last fare response to
     * ShowTransactionMethodsSheet. A null WalletPoints or WalletPurchaseMessage is passed as the
     * text "null".
     */
    private fun showTransactionOptionForPayment(daewoo_number: String?, book_no: String?, cell_number: String?, isWalletPurchaseAllowed: Boolean) {
        val transactionType = ShowTransactionMethodsSheet.newInstance(this, daewoo_number, book_no, cell_number, isWalletPurchaseAllowed, actualPayableAmount, generalDiscountedAmount, cashbackDiscountedAmount, amountAfterGeneralDiscount, pricebox, counteraddon, coronaDiscountedAmount, addOnQty, actualPayableCashBackAmount, isGeneralDiscountApplicable, isCashbackApplicable, WalletPoints.toString(), WalletPurchaseMessage.toString(), generalDiscountPercentage, cashbackDiscountPercentage)
        // A response arriving after the screen is closing or destroyed does not try to show the
        // sheet.
        if (!isFinishing && !isDestroyed && transactionType != null){
            transactionType.show(supportFragmentManager, "ShowTransactionMethodsSheet")
        }
    }

    /**
     * Values for the Jazz payment sheet. generallyCheckDaewooWalletPoints clears them and
     * checkAndVerifyJazzDiscountAvailable fills them, so they carry a discount only when that
     * check ran after the points lookup.
     */
    var jDiscountApplicable = false
    var jActualAmount = ""
    var jAmountAfterDiscount = ""
    var jDiscountAmount = ""
    var jDiscountPercentage = ""

    /**
     * Sends the same body as the fare call to the Jazz discount endpoint, then opens the Jazz
     * number sheet with the returned values. On a failed response the sheet is not opened.
     */
    private fun checkAndVerifyJazzDiscountAvailable(daewoo_number: String?, book_no: String?, cell_number: String?, isShowDialog: Boolean) {

        fare = Integer.parseInt(totalFare!!)
        daewoo = user!!.daewoo_no
        Daewoo_For_Standard = daewoo
        Password_daewoo = user!!.password
        Cards_Count = user!!.get_Card_Count()
        Jazz_Count = user!!.get_Jazz_Count()

        if (pDialog != null) {
            if (!pDialog!!.isShowing) {
                initializeProgressDialog()
                pDialog!!.show()
            }
        }

        val params = JSONObject()
        try {
            params.put("bookTerminal", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)
            params.put("userType", user!!.getUSER_TYPE())
            params.put("userId", user!!.getPD_Number())
            params.put("addOnCode", addOnCode)
            params.put("addOnQty", addOnQty)
            params.put("isDynamicFareRoute",isDbdDiscount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var url: String
        url = Config.Base_Url_Phone_API_2 + "api/ticket/v6/calculateJazzdisc"

        val calculateJazzDiscountRequest = object : JsonObjectRequest(url, params,
            Response.Listener { response ->
                try {
                    val isSuccess = response.getBoolean("Success")
                    dismissDialog()
                    if (isSuccess) {
                        val dataObj = response.getJSONObject("Data")

                        // These fields feed getJazzNumberFromUserForPayment. If
                        // IsDiscountApplicable is false the amounts are still stored, but the
                        // sheet receives jDiscountApplicable false.
                        jDiscountApplicable = dataObj.getBoolean("IsDiscountApplicable")
                        jActualAmount = dataObj.getString("ActualAmount")
                        jAmountAfterDiscount = dataObj.getString("Amount_Discounted")
                        jDiscountAmount = dataObj.getString("Amount_Discounted_Discount")
                        jDiscountPercentage = dataObj.getString("DiscountPercentage")

                        // The number sheet shows the JazzCash discount only when it applies.
                        getJazzNumberFromUserForPayment(userPdmNumber, bookCode, userCellNumber, _Email_Address)
                    } else {
                        // A response with Success false shows the server's text whatever
                        // isShowDialog is; only the network error toast depends on it.
                        TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, response.getString("Response").toString())
                    }
                } catch (e: JSONException) {
                    dismissDialog()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                dismissDialog()
                if(isShowDialog) {
                    TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to purchase ticket.Please try again.")
                }
                Log.e("Exception", "" + error)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }

        // Same 60 second per-attempt limit as the fare call.
        calculateJazzDiscountRequest.setRetryPolicy(DefaultRetryPolicy(
            60000,
            -1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        )
        AppController.getInstance().addToRequestQueue(calculateJazzDiscountRequest)
    }

    /**
     * Transaction type picked in ShowTransactionMethodsSheet. Type 1 is sent to ShowPaymentSheet
     * as isCredit and selects amountAfterGeneralDiscount; type 2 selects the cashback amount and
     * the "cashback" discountMode.
     */
    var selectedTransactionType = 1

    /**
     * Stores the chosen type first, because the points check and the request bodies read
     * selectedTransactionType. Gateway payments go on to the points lookup and the payment sheet;
     * the rest go to the wallet-balance check.
     */
    override fun onDifferentTransactionTypeClick(isGatewayPayment: Boolean, transactionType: Int) {
        selectedTransactionType = transactionType
        if (isGatewayPayment) {
            generallyCheckDaewooWalletPoints(userPdmNumber, bookOrBuyOption, userCellNumber)
        } else {
            // actualPayableAmount must hold integer text from the fare response. The amount passed
            // is used only when the type is neither 1 nor 2 and the fare is not dynamic.
            checkDaewooWalletPointsForTransaction(daewoo, bookingNumber, userCellNumber, Integer.parseInt(actualPayableAmount))
        }
    }

    /**
     * Positions from ShowPaymentSheet: 0 starts the Jazz number entry, 1 the EasyPaisa number
     * entry, and 2 the card purchase; any other position does nothing.
     */
    override fun onItemClick(itemPosition: Int) {
        when (itemPosition) {
            0 -> {
                if(selectedTransactionType == 1){
                    if(isJazzCashDiscountAvailable) {
                        // With transaction type 1 and the jazz discount active, the discount is
                        // checked first. If the server reports it as not applicable, the number
                        // sheet opens without it.
                        checkAndVerifyJazzDiscountAvailable(userPdmNumber, bookCode, userCellNumber, true)
                    } else {
                        getJazzNumberFromUserForPayment(userPdmNumber, bookCode, userCellNumber, _Email_Address)
                    }
                } else {
                    getJazzNumberFromUserForPayment(userPdmNumber, bookCode, userCellNumber, _Email_Address)
                }
            }
            1 -> getEasyPaisaNumberFromUserForPayment(userPdmNumber, bookCode, userCellNumber, _Email_Address)
            2 -> callPurchaseTicketThroughDebitCreditCardApi(userPdmNumber, bookCode, userCellNumber, _Email_Address)
            else -> {}
        }
    }

    /**
     * The parameters are not read; the sheet is built from the meal-box fields, the j* discount
     * values, generalDiscountPercentage and the stored user.
     */
    private fun getJazzNumberFromUserForPayment(daewo_no: String?, booking_number: String?, phone_no: String?, email: String?) {
        val sheet = ShowJazzCashPaymentSheet.newInstance(pricebox, counteraddon, jDiscountApplicable, jActualAmount, jDiscountAmount, generalDiscountPercentage, jDiscountPercentage, jAmountAfterDiscount, addOnQty, user)
        sheet.show(supportFragmentManager, "ShowJazzCashPaymentSheet")
    }

    /**
     * Called back from the Jazz sheet with the number the user entered; that number becomes
     * accountMobileNo in the purchase body.
     */
    override fun onConfirmInputForJazzCashPayment(phoneNumber: String) {
        callPurchaseTicketThroughJazzCashApi(bookingNumber, _Email_Address, userPdmNumber, userName, phoneNumber)
    }

    /**
     * Called back from the EasyPaisa sheet; the entered number and email become accountMobileNo
     * and accountEmailId.
     */
    override fun onConfirmInputForEasyPaisaPayment(phoneNumber: String, email: String) {
        callPurchaseTicketThroughEasyPaisaApi(bookingNumber, phoneNumber, email)
    }

    /**
     * Posts the Jazz purchase body and shows the result dialog. userID comes from the daewoo field
     * and the booking from the bookCode field, not from the daewoo_Number and booking_number
     * arguments.
     */
    private fun callPurchaseTicketThroughJazzCashApi(booking_number: String?, email: String?, daewoo_Number: String?, s: String?, cell_no: String?) {
        val user = GET_USER_FROM_SHARED_PREFS(this)

        // The same pDialog is dismissed and shown again with the Jazz prompt while the payment
        // waits; any failure in that swap is ignored so the request is still sent.
        try{
            dismissDialog()
            changeProgressDialogForJazzCash()
        } catch (e:Exception){
        }

        val url = Config.Base_Url_Phone_API_2 + "api/ticket/v6/buyTicketJazzV7"
        val User_Type = user.getUSER_TYPE()
        val params = generateJSONForJazzcash(daewoo, User_Type, cell_no, bookCode)

        val response = Response.Listener<JSONObject> { response ->

            var message = ""
            try {
                //Check response from server
                if (response == null) {
                    throw NullPointerException()
                }

                // An empty "Response" counts as failure with retry allowed, so Done in the result
                // dialog does not cancel the booking.
                if (response.getString("Response").equals("",true)) {
                    showPaymentConfirmationMessage(this, user.get_User_Name(), "Unable to purchase ticket. Please try again.", false, true)
                } else {

                    // AllowRetry is passed on as isRetryAllowed. A failed payment with AllowRetry
                    // false makes Done cancel the booking through callDeleteBookingAPI.
                    val isSuccess = response.getBoolean("Success")
                    val isAllowRetries = response.getBoolean("AllowRetry")
                    message = response.getString("Response")
                    showPaymentConfirmationMessage(this, user.get_User_Name(), message, isSuccess, isAllowRetries)
                }

                dismissDialog()
            } catch (e: Exception) {
                // message holds the server text only if "Response" was read before the failure.
                // For example, a response with "Response" but no "Success" toasts that text
                // instead of the generic one.
                if(StringUtils.isEmpty(message)) {
                    TOAST_ERROR_RESPONSE(this, "Unable to purchase ticket.Please try again.")
                } else {
                    TOAST_ERROR_RESPONSE(this, message)
                }

                dismissDialog()
                Log.e("Exception", "" + e)
            }
        }
        // A network error only closes the dialog; no message is shown for this path.
        val request = object : JsonObjectRequest(url, params, response,
            Response.ErrorListener {
                dismissDialog()
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }

        // 60 seconds per attempt, giving the user time to confirm the payment on the phone.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )

        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * The arguments are not used; the entered number and email come back through
     * onConfirmInputForEasyPaisaPayment.
     */
    private fun getEasyPaisaNumberFromUserForPayment(daewo_no: String?, booking_number: String?, phone_no: String?, email: String?) {
        val sheet = ShowEasyPaisaPaymentSheet()
        sheet.show(supportFragmentManager, "ShowJazzCashPaymentSheet")
    }

    /**
     * Posts the EasyPaisa purchase body with the entered account number and email and shows the
     * result. userID and the booking come from the daewoo and bookCode fields.
     */
    private fun callPurchaseTicketThroughEasyPaisaApi(booking_number: String?, accountNo: String?, email: String?) {
        val user = GET_USER_FROM_SHARED_PREFS(this)

        val User_Type = user.getUSER_TYPE()
        val params = generateJSONForEasyPaisa(daewoo, User_Type, accountNo, bookCode, email)

        val url = Config.Base_Url_Phone_API_2 + "api/ticket/v6/buyTicketEPayMAV8"

        try{
            dismissDialog()
            changeProgressDialogForEasyPaisa()
        } catch (e:Exception){
            e.message
        }

        // The dialog is closed first on every response, so the result dialog or toast is not
        // hidden behind it.
        val response = Response.Listener<JSONObject> { response ->

            try {
                dismissDialog()
            } catch (e: Exception) {
                e.message
            }

            try {
                //Check response from server
                val message: String
                if(response==null){
                    showPaymentConfirmationMessageForEasyPaisa(this, user.get_User_Name(), "Unable to purchase ticket. Please try again.", false)
                } else {
                    val isSuccess = response.getBoolean("Success")
                    message = response.getString("Response")
                    // TicketNo must exist in the response or getString throws and the generic
                    // failure toast is shown. For example "Paid" with TicketNo "1234" becomes
                    // "Paid\n Your ticket number is 1234", and an empty TicketNo leaves the
                    // message alone.
                    val TicketNo = response.getString("TicketNo")
                    var messageBasic = ""
                    messageBasic = if(StringUtils.isEmpty(TicketNo)){
                        message
                    } else {
                        message + "\n Your ticket number is " + TicketNo
                    }
                    showPaymentConfirmationMessageForEasyPaisa(this, user.get_User_Name(), messageBasic, isSuccess)
                }

            } catch (e: Exception) {
                TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to purchase ticket.Please try again.")
                dismissDialog()
                Log.e("Exception", "" + e)
            }


        }


        // On a network error the dialog is closed only if it is showing, then the generic failure
        // toast appears.
        val request = object : JsonObjectRequest(url, params, response,
            Response.ErrorListener { error ->
                if (pDialog != null) {
                    if (pDialog!!.isShowing) {
                        dismissDialog()
                    }
                }
                TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to purchase ticket.Please try again.")
                Log.e("Exception", "" + error)
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }

        request.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Pays for the booking from the wallet balance after the user confirms in the wallet dialog,
     * using the arguments as userID and mobile number and showing the success or error dialog.
     */
    private fun buyTicketsThroughWallet(daewo_no: String?, booking_number: String?, phone_no: String?) {
        val user = GET_USER_FROM_SHARED_PREFS(this)
        val USER_TYPE = user.getUSER_TYPE()

        val params = generateJsonForWalletPayment(daewo_no, USER_TYPE, phone_no, booking_number)

        // The dialog is rebuilt so no custom text or image from another payment path is shown.
        dismissDialog()
        initializeProgressDialog()
        pDialog!!.show()

        val BUY_WITH_POINT = Config.Base_Url_Phone_API_2 + "api/ticket/v6/buyTicketWalletV6"

        val listener_payment_points = Response.Listener<JSONObject> { response ->
            try {
                val isSuccess = response.getBoolean("Success")
                var message = response.getString("Response")
                if (isSuccess) {
                    // generatedTicketNumber is replaced only when TicketNo is present and
                    // non-null; otherwise it keeps whatever it held before.
                    if (!response.isNull("TicketNo")) {
                        generatedTicketNumber = response.getString("TicketNo")
                    }
                    pDialog!!.dismiss()
                    // For example, Response "Ticket purchased" with TicketNo "1234" gives "Ticket
                    // purchased\nYour ticket number is 1234\nThank you for using Daewoo Mobile
                    // App."
                    val successMessage = message + "\nYour ticket number is " + generatedTicketNumber + "\n" + "Thank you for using Daewoo Mobile App."
                    showPaymentConfirmationMessage(this, user.get_User_Name(), successMessage, true, true)
                } else {
                    // An empty server message is replaced by a default, and the failure is shown
                    // both as a dialog and as a toast.
                    if (StringUtils.isEmpty(message)) {
                        message = "Unable to generate ticket. Please try again."
                    }
                    displayErrorMessageForWalletTransaction(this, user.get_User_Name(), message, false)
                    TOAST_ERROR(this, "" + message)
                    dismissDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                dismissDialog()
            }
        }

        val listener_error_payment_points = Response.ErrorListener { error ->
            Log.e("Daewoo Express App", "exception in Login User Login_Activity: ")
            dismissDialog()
            // Timeouts are found by the text "TimeoutError" in the error's string form and get the
            // slow-connection message.
            if (error.toString().contains("TimeoutError")) {
                TOAST_ERROR_RESPONSE(this, "" + resources.getString(R.string.slow_internet))
            } else {
                TOAST_ERROR_RESPONSE(this, "Unable to purchase ticket.Please try again.")
            }
        }


        // Uses the constructor with the method given explicitly, POST, unlike the other purchase
        // requests.
        walletPurchaseRequest = object : JsonObjectRequest(
            Request.Method.POST,
            BUY_WITH_POINT,
            params,
            listener_payment_points,
            listener_error_payment_points
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }


        // 20 seconds per attempt with Volley's default retry count and backoff.
        walletPurchaseRequest!!.setRetryPolicy(
            DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(walletPurchaseRequest)
    }

    /**
     * Shows the outcome dialog for the Jazz and wallet purchases. Done on success goes to the home
     * screen and closes this one; Done on a failure without retry cancels the booking.
     */
    fun showPaymentConfirmationMessage(context: Context, _User_Name: String, message: String, isSuccess: Boolean, isRetryAllowed: Boolean) {
        // Set on every call, success or not, before the dialog is built.
        Utils._IS_SEAT_BOOK = true

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.show_ticket_generated_dialog, null)
        builder.setView(dialogView)

        val dialogImage = dialogView.findViewById<View>(R.id.dialogImage) as AppCompatImageView
        val btnDone = dialogView.findViewById<View>(R.id.btnDone) as TextView
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel) as TextView

        val txtDialogTitle = dialogView.findViewById<View>(R.id.txtDialogTitle) as TextView
        val txtDialogMessage = dialogView.findViewById<View>(R.id.txtDialogMessage) as TextView

        txtDialogTitle.setText("Dear $_User_Name")
        txtDialogMessage.setText(message)

        if (isSuccess) {
            dialogImage.setImageResource(R.drawable.ic_success_mark)
        } else {
            dialogImage.setImageResource(R.drawable.ic_error_mark)
        }

        // The window background is made transparent so only the inflated layout's own background
        // shows.
        val alertDialog = builder.create()
        if(alertDialog.window!=null){
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        btnDone.setOnClickListener {
            alertDialog.dismiss()
            if (isSuccess) {
                _IS_PAY_CLICK = true
                startActivity(Intent(this, NewHomeScreen::class.java))
                finish()
            } else {
                // With retry allowed, Done only closes the dialog and the booking stays held for
                // another attempt.
                if(!isRetryAllowed) {
                    callDeleteBookingAPI(user!!.daewoo_no, bookCode, "86", true)
                }
            }
        }

        btnCancel.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Same dialog as showPaymentConfirmationMessage, but Done on failure only closes it; a failed
     * EasyPaisa payment never cancels the booking from here.
     */
    fun showPaymentConfirmationMessageForEasyPaisa(context: Context, _User_Name: String, message: String, isSuccess: Boolean) {
        Utils._IS_SEAT_BOOK = true

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.show_ticket_generated_dialog, null)
        builder.setView(dialogView)

        val dialogImage = dialogView.findViewById<View>(R.id.dialogImage) as AppCompatImageView
        val btnDone = dialogView.findViewById<View>(R.id.btnDone) as TextView
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel) as TextView
        val txtDialogTitle = dialogView.findViewById<View>(R.id.txtDialogTitle) as TextView
        val txtDialogMessage = dialogView.findViewById<View>(R.id.txtDialogMessage) as TextView

        txtDialogTitle.setText("Dear $_User_Name")
        txtDialogMessage.setText(message)

        if (isSuccess) {
            dialogImage.setImageResource(R.drawable.ic_success_mark)
        } else {
            dialogImage.setImageResource(R.drawable.ic_error_mark)
        }

        val alertDialog = builder.create()
        if(alertDialog.window!=null){
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        btnDone.setOnClickListener {
            alertDialog.dismiss()
            if (isSuccess) {
                _IS_PAY_CLICK = true
                startActivity(Intent(this, NewHomeScreen::class.java))
                finish()
            }
        }

        btnCancel.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Wallet failure dialog. Its only caller here passes isSuccess false, so Done just closes it
     * and the booking stays held.
     */
    private fun displayErrorMessageForWalletTransaction(context: Context?, _User_Name: String, message: String, isSuccess: Boolean) {
        Utils._IS_SEAT_BOOK = true

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.show_ticket_generated_dialog, null)
        builder.setView(dialogView)

        val dialogImage = dialogView.findViewById<View>(R.id.dialogImage) as AppCompatImageView
        val btnDone = dialogView.findViewById<View>(R.id.btnDone) as TextView
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel) as TextView

        val txtDialogTitle = dialogView.findViewById<View>(R.id.txtDialogTitle) as TextView
        val txtDialogMessage = dialogView.findViewById<View>(R.id.txtDialogMessage) as TextView

        txtDialogTitle.setText("Dear $_User_Name")
        txtDialogMessage.setText(message)

        if (isSuccess) {
            dialogImage.setImageResource(R.drawable.ic_success_mark)
        } else {
            dialogImage.setImageResource(R.drawable.ic_error_mark)
        }

        val alertDialog = builder.create()
        if(alertDialog.window!=null){
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        btnDone.setOnClickListener {
            alertDialog.dismiss()
            if (isSuccess) {
                _IS_PAY_CLICK = true
                startActivity(Intent(this, NewHomeScreen::class.java))
                finish()
            }
        }

        btnCancel.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Fetches the wallet balance, clears the Jazz discount values, and opens ShowPaymentSheet. The
     * bookOrBuyOption and other parameters are not read; the request uses the stored user's number
     * and type.
     */
    private fun generallyCheckDaewooWalletPoints(daewoo_number: String?, bookOrBuyOption: String?, cell_number: String?) {

        daewoo = user!!.daewoo_no
        Daewoo_For_Standard = daewoo
        Password_daewoo = user!!.password
        Cards_Count = user!!.get_Card_Count()
        Jazz_Count = user!!.get_Jazz_Count()

        if (pDialog != null) {
            if (!pDialog!!.isShowing) {
                initializeProgressDialog()
                pDialog!!.show()
            }
        }

        // The query parameters are carried in the URL; the POST sends no body.
        val GET_POINTS_INFO =
            Config.Base_Url_Phone_API_2 + "api/users/getPoints?pdmNo=" + user!!.getPD_Number() + "&userType=" + user!!.getUSER_TYPE()

        val response = Response.Listener<String> { newres ->
            try {
                val jsonObj = JSONObject(newres)
                val success = jsonObj.getString("Success")
                dismissDialog()
                // getString on a JSON boolean returns "true" or "false", so the contains check
                // accepts a boolean true as well as a string value containing "true".
                if (success.contains("true")) {
                    val points = jsonObj.getString("Points")
                    // The characters - + . ^ : and comma are removed before parsing. For example
                    // "1,250" becomes 1250, and so does "12.50".
                    this.points = points.replace(Regex("[-+.^:,]"), "").toInt()
                    val isCredit = selectedTransactionType == 1
                    // Cleared on each lookup so that a Jazz sheet opened later carries no discount
                    // unless checkAndVerifyJazzDiscountAvailable runs again.
                    jDiscountApplicable = false
                    jActualAmount = ""
                    jDiscountAmount = ""
                    jAmountAfterDiscount = ""
                    jDiscountPercentage = ""

                    // A failure to show the sheet, for example when fragment state is already
                    // saved, becomes a toast instead of a crash.
                    try {
                        val bottomSheet = ShowPaymentSheet(isJazzCashDiscountAvailable, isCredit, jazzCashDiscountMessage)
                        bottomSheet.show(supportFragmentManager, "ShowPaymentSheet")
                    } catch (e: Exception) {
                        Toast.makeText(this,"Unable to purchase.Please try again.",Toast.LENGTH_LONG).show()
                    }

                } else {
                    TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to buy ticket. Please try again.")
                }
            } catch (e: JSONException) {
                dismissDialog()
                e.printStackTrace()
            }
        }

        val error_listener = Response.ErrorListener { error ->
            dismissDialog()
            if (error.toString().contains("TimeoutError")) {
                TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "" + resources.getString(R.string.no_response_from_server))
            } else {
                TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "Unable to buy ticket. Please try again.")
            }
        }
        // An anonymous subclass with no overrides; it behaves like a plain StringRequest.
        val strReq: StringRequest = object : StringRequest(
            Request.Method.POST,
            GET_POINTS_INFO,
            response,
            error_listener
        ) {
        }
        // 25 seconds per attempt with Volley's default retries and backoff.
        strReq.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(strReq)
    }

    /**
     * Works out how many points the purchase needs, compares that with WalletPoints from the last
     * fare response, and shows either the insufficient-balance dialog or the confirm dialog that
     * leads to buyTicketsThroughWallet.
     */
    private fun checkDaewooWalletPointsForTransaction(daewoo_number: String?, book_no: String?, cell_number: String?, amount: Int) {

        // Type 1 uses amountAfterGeneralDiscount and type 2 uses actualPayableCashBackAmount. Any
        // other type uses amountAfterGeneralDiscount for a dynamic fare or the amount argument
        // otherwise.
        val paymentAmount: String = if (selectedTransactionType == 1) {
            amountAfterGeneralDiscount
        } else if (selectedTransactionType == 2){
            actualPayableCashBackAmount
        } else if (isDbdDiscount){
            amountAfterGeneralDiscount
        } else {
            amount.toString()
        }

        // With meal boxes the need includes them. For example a base of 2000, two boxes at 300
        // give 2000 + 600 = 2600 points; with counteraddon 0 the base alone is used.
        var pointsNeeded = Integer.parseInt(paymentAmount)
        if (counteraddon > 0) {
            try {
                includefare = pricebox * counteraddon + Integer.parseInt(paymentAmount)
                pointsNeeded = includefare
            } catch (e: Exception) {
                e.message
            }
        }

        // WalletPoints must be integer text from the fare response; null throws on the !! and text
        // such as "1,250" would throw NumberFormatException.
        val points = Integer.parseInt(WalletPoints!!)
        this.points = points
        // For example 2500 points against 2600 needed shows the insufficient dialog, with only
        // "Okay" and isWalletPurchase false; 2600 or more shows "Use Credit" and "Cancel".
        if (pointsNeeded > points) {
            showWalletPurchasingConfirmationMessage(R.drawable.ic_error_mark, "Insufficient Balance", "Dear Customer, you currently have "
                + points + " Points and you need " + pointsNeeded + " points to purchase these tickets.", "Okay", "", false, daewoo_number, book_no, cell_number)
        } else {
            showWalletPurchasingConfirmationMessage(R.drawable.ic_wallet_mark_svg, "Wallet Purchase", "Dear Customer, you currently have <b>"
                + points + "</b> points and you need <b>" + pointsNeeded + "</b> points to purchase these tickets.Are you sure you want to purchase?",
                "Use Credit", "Cancel", true, daewoo_number, book_no, cell_number)
        }
    }

    /**
     * Generic confirm dialog. The message is parsed as HTML, an empty cancel text hides the cancel
     * button, and Done starts the wallet purchase only when isWalletPurchase is true.
     */
    fun showWalletPurchasingConfirmationMessage(imageResource: Int, title: String, message: String, confirmButtonText: String,
                                                cancelButtonText: String,  isWalletPurchase: Boolean, daewoo_number: String?, book_no: String?, cell_number: String?) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.show_done_dialog, null)
        builder.setView(dialogView)

        val dialogImage = dialogView.findViewById<View>(R.id.dialogImage) as AppCompatImageView
        val txtDialogTitle = dialogView.findViewById<View>(R.id.txtDialogTitle) as TextView
        val txtDialogMessage = dialogView.findViewById<View>(R.id.txtDialogMessage) as TextView
        val btnDone = dialogView.findViewById<View>(R.id.btnDone) as TextView
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel) as TextView

        dialogImage.setImageResource(imageResource)
        txtDialogTitle.text = title
        // Html.fromHtml renders the <b> tags that checkDaewooWalletPointsForTransaction puts
        // around the point counts.
        txtDialogMessage.text = Html.fromHtml(message)
        btnDone.text = confirmButtonText
        btnCancel.text = cancelButtonText

        if(!StringUtils.isEmpty(cancelButtonText)) {
            btnCancel.visibility = View.VISIBLE
        } else {
            btnCancel.visibility = View.GONE
        }

        val alertDialog = builder.create()

        if(alertDialog.window!=null){
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        btnDone.setOnClickListener {
            alertDialog.dismiss()

            if(isWalletPurchase) {
                buyTicketsThroughWallet(daewoo_number, book_no, cell_number)
            }
        }

        btnCancel.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }

    /**
     * Closes the shared progress dialog if it exists and is showing; any exception while closing
     * is swallowed so callers in response handlers keep going.
     */
    internal fun dismissDialog() {
        try {
            if (pDialog != null) {
                if (pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Reuses the existing pDialog, setting the Jazz prompt and image before showing it again;
     * callers dismiss it first.
     */
    private fun changeProgressDialogForJazzCash(){
        if(pDialog!=null) {
            pDialog!!.contentText = "Please verify your MPIN.\n Once MPIN successfully verified \n your transaction will be completed.  "
        }

        if(pDialog!=null) {
            pDialog!!.setCustomImage(R.drawable.jazz_cash_new)
        }

        if(pDialog!=null) {
            pDialog!!.show()
        }
    }

    /**
     * The prompt text and image come from the first gateway of the last fare response, so
     * ArraylistPaymentGateway must be set and non-empty or the !! and index throw.
     */
    private fun changeProgressDialogForCreditCard(){
        if(pDialog!=null) {
            pDialog!!.contentText = ArraylistPaymentGateway!![0].getGatewayLoadingText().toString()
        }

        // The id is trimmed of spaces and control characters before comparing, so " 5 " also picks
        // the first image; any other id uses the second image.
        if(ArraylistPaymentGateway!![0].getGatewayId().trim { it <= ' ' } == "5") {
            if(pDialog!=null) {
                pDialog!!.setCustomImage(R.drawable.logo_alfala)
            }
        } else {
            if(pDialog!=null) {
                pDialog!!.setCustomImage(R.drawable.ic_new_e_icon)
            }
        }

        if(pDialog!=null) {
            pDialog!!.show()
        }
    }

    /**
     * Same reuse as the Jazz variant, with the EasyPaisa prompt asking the user to approve the
     * pending payment.
     */
    private fun changeProgressDialogForEasyPaisa() {
        if(pDialog!=null) {
            pDialog!!.contentText = "Transaction waiting for an action.\nTo continue ticket purchase, open your EasyPaisa mobile application and approve the pending payment request."
        }

        if(pDialog!=null) {
            pDialog!!.setCustomImage(R.drawable.ic_new_e_icon)
        }

        if(pDialog!=null) {
            pDialog!!.show()
        }
    }

    /**
     * OK cancels the held booking, and callDeleteBookingAPI closes the screen; Cancel leaves the
     * user on the screen with the booking held.
     */
    private fun Call_Dialog_For_back_(message: String?) {
        val mDialog = MaterialDialog(this)
        mDialog.setTitle(resources.getString(R.string.Conirmation_booking_title))
        mDialog.setMessage(message)
        mDialog.setPositiveButton(resources.getString(R.string.ok)) {
            callDeleteBookingAPI(user!!.daewoo_no, bookCode, "86", true)
            mDialog.dismiss()
        }
        mDialog.setNegativeButton(
            "Cancel"
        ) { mDialog.dismiss() }
        mDialog.show()
    }

    /**
     * In buy mode leaving goes through the confirmation and cancel flow instead of closing at
     * once; in book mode the shared mode is cleared and the activity finishes.
     */
    override fun onBackPressed() {
        if (ticketBuying) {
            Call_Dialog_For_back_("Are you sure you want to go back ? Your booking will be no longer available.")
        } else {
            Config.IS_TO_BUY = ""
            super.onBackPressed()
            finish()
        }
    }

    /**
     * Starts a card purchase and, on success, opens Pay_Ticket_Amount_WebView_Activity with the
     * returned redirect and the user's details, then closes this screen. The body uses the daewoo
     * and bookCode fields and the phone_no argument.
     */
    private fun callPurchaseTicketThroughDebitCreditCardApi(daewo_no: String?, booking_number: String?, phone_no: String?, email: String?) {
        val context: Context = this
        val user = GET_USER_FROM_SHARED_PREFS(context)

        val data_back = Intent(context, Pay_Ticket_Amount_WebView_Activity::class.java)
        val email = user.get_User_Email()
        if (email != "") {
        } else if (email == "nil") {
        } else {
        }


        try{
            dismissDialog()
            changeProgressDialogForCreditCard()
        } catch (e:Exception){
            e.message
        }

        val url = Config.Base_Url_Phone_API_2 + "api/ticket/v6/buyTicketAlfaCCV7"
        val User_Type = user.getUSER_TYPE()
        val params = generateJSONForCreditCart(daewoo, User_Type,phone_no, bookCode)

        val response = Response.Listener<JSONObject> { response ->
            try {
                // optBoolean gives false when "Success" is missing, but "Response" is read with
                // getString, so a response without it goes to the JSONException handler.
                val success = response.optBoolean("Success")
                var message = response.getString("Response")
                dismissDialog()
                if (success) {
                    // The redirect is stored in the url field and passed on; finishing here means
                    // the web view activity takes over the rest of the purchase.
                    this@Buy_Ticket_Confirmation_Activity.url = response.getString("RedirectTo")
                    data_back.putExtra("web_url", this@Buy_Ticket_Confirmation_Activity.url)
                    data_back.putExtra("guest", "member")
                    data_back.putExtra("member_id", user.daewoo_no)
                    data_back.putExtra("member_name", user.get_User_Name())
                    data_back.putExtra("email", user.get_User_Email())
                    startActivity(data_back)
                    finish()
                } else {
                    if(StringUtils.isEmpty(message)) {
                        message = "Unable to buy ticket. Please try again."
                    }
                    TOAST_ERROR_RESPONSE(this, message)
                }
            } catch (e: JSONException) {
                dismissDialog()
                e.printStackTrace()
            }
        }
        // Only timeouts produce a message on network errors; other errors just close the dialog.
        val request = object : JsonObjectRequest(url, params, response,
            Response.ErrorListener { error ->
                dismissDialog()
                if (error.toString().contains("TimeoutError")) {
                    TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "" + resources.getString(R.string.no_response_from_server))
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        request.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Cancels the held booking with a GET and reports the result. Every call in this class passes
     * "86" and isBack true; the terminal argument is not part of the URL.
     */
    private fun callDeleteBookingAPI(daewoo_number: String, bookm_code: String?, bookm_terminal: String?, isBack: Boolean) {
        val url = Config.Base_Url_Phone_API_2 + "api/booking/stdCancelBooking01?pdmNO=" + daewoo_number + "&bookCode=" + bookm_code

        dismissDialog()
        initializeProgressDialog()
        // A fresh progress dialog replaces any payment-specific one while the cancel request runs.
        pDialog!!.show()


        val response = Response.Listener<JSONObject> { response ->
            val isSuccess: Boolean
            try {
                isSuccess = response.getBoolean("Success")
                // In DBD mode the user is always sent home, whether or not the cancel succeeded.
                // Otherwise a toast reports the result and isBack closes the screen.
                if (isDbdDiscount) {
                    val homeIntent = Intent(this, NewHomeScreen::class.java)
                    _IS_SEAT_BOOK = true
                    _IS_PAY_CLICK = false
                    startActivity(homeIntent)
                    this.finish()
                    Toast.makeText(this,"Ticket generation failed. Your payment will be returned to your wallet.", Toast.LENGTH_SHORT).show()
                } else {
                    if(isSuccess) {
                        TOAST_ERROR_RESPONSE(this, "Your ticket has expired no longer be available.")
                    } else {
                        TOAST_ERROR_RESPONSE(this,"Payment failed to process. Your payment will be returned to your wallet.")
                    }
                    if (isBack) finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Closed after the try block, so the dialog also goes away when reading "Success"
            // fails.
            pDialog!!.dismiss()
        }

        // A network error only closes the dialog; the screen stays open with the booking state
        // unknown to the user.
        val request = object : JsonObjectRequest(Request.Method.GET, url, null, response,
            Response.ErrorListener { error ->
                pDialog!!.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        // 25 seconds per attempt with Volley's default retries.
        request.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Stores the latest meal-box choice for the fare call and shows the new total. For example
     * totalFare 3000, price 250 and count 2 give "Rs. 3500"; in DBD mode dbdFareAmount replaces
     * totalFare as the base.
     */
    override fun updatebox(price: Int, count: Int, boxcode: String, isAdd: Boolean) {
        try {
            counteraddon = count
            addOnCode = boxcode
            addOnQty = count.toString()
            pricebox = price
            if(isDbdDiscount) {
                includefare = dbdFareAmount!!.toInt() + pricebox * count
            } else {
                includefare = totalFare!!.toInt() + pricebox * count
            }

            // Both branches show the same total, so a count of 0 shows the fare alone; a parse
            // failure leaves the previous text and only the fields are updated.
            if (count > 0) {
                binding.txtTotalPayableAmount.visibility = View.VISIBLE
                binding.txtTotalPayableAmount.text = "Rs. $includefare"
            } else {
                binding.txtTotalPayableAmount.text = "Rs. $includefare"
                binding.txtTotalPayableAmount.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Builds the Jazz purchase body: booking and user fields, a discountMode picked from the DBD
     * flag and the transaction type, and one seatList entry per seat.
     */
    private fun generateJSONForJazzcash(daewooNumber: String?, user_Type: String?, cell_Number: String?, bookcode: String?): JSONObject {
        val params = JSONObject()

        try {
            params.put("bookTerminalCode", AppController.BOOKM_TERMINAL)
            // The bookCode field is sent, not the bookcode argument, and userCellNumber is sent as
            // bookMobileNo.
            params.put("bookCode", bookCode)
            params.put("bookMobileNo", userCellNumber)
            params.put("accountMobileNo", cell_Number) //Phone Number
            params.put("platform", "Android")
            params.put("userID", daewooNumber)           //Daewoo number
            params.put("userType", user_Type)
            params.put("isDynamicFare",isDbdDiscount)

            // With a dynamic fare discountMode is "none". Otherwise type 1 gives "discount", type
            // 2 gives "cashback", and other types give "discount", without checking the
            // applicability flags that the other builders check.
            if(isDbdDiscount){
                params.put("discountMode","none")
            } else {
                if (selectedTransactionType == 1) {
                    params.put("discountMode","discount")
                } else if (selectedTransactionType == 1 && isWalletTransactionAllowed) {
                    params.put("discountMode","")
                } else if(selectedTransactionType == 2) {
                    params.put("discountMode","cashback")
                } else {
                    params.put("discountMode","discount")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // One object per seat, for example seat "12" with a meal at 250 gives seatNo 12, its
        // gender, addOnQty "1" and addOnPrice 250.0; a seat without a meal gets "0" for both.
        val seatArrayList = JSONArray()
        var seatObject = JSONObject()
        for (i in _seatinfo_new!!.indices) {
            seatObject = JSONObject()
            val seat_Number = _seatinfo_new!![i].get_Seat_Number()
            val seat_gender = _seatinfo_new!![i].get_Gender()
            // Seat numbers must be numeric text, or toInt throws and the purchase body is never
            // built.
            val seat_number_parse = seat_Number.toInt()
            try {
                seatObject.put("seatNo", seat_number_parse)
                seatObject.put("seatGender", seat_gender)
                if(_seatinfo_new!![i].is_Is_meal_required()){
                    seatObject.put("addOnQty", "1")
                    seatObject.put("addOnPrice", _seatinfo_new!![i].get_boxprice().toDouble())
                } else {
                    seatObject.put("addOnQty", "0")
                    seatObject.put("addOnPrice", "0")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            seatArrayList.put(seatObject)
        }

        try {
            params.put("seatList", seatArrayList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * Body builder for ForPaymentViaNewCard. It sends no isDynamicFare key and never uses "none",
     * whatever isDbdDiscount is.
     */
    private fun genrate_fornew_card(daewooNumber: String?, user_Type: String?, cell_Number: String?, bookcode: String?): JSONObject {
        val params = JSONObject()
        try {
            params.put("bookTerminalCode", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)
            params.put("bookMobileNo", userCellNumber)
            params.put("accountMobileNo", cell_Number) //Phone Number
            params.put("platform", "Android")
            params.put("userID", daewooNumber)           //Daewoo number
            params.put("userType", user_Type)

            // Discount mode according to the selected transaction type
            if (selectedTransactionType == 1 && isGeneralDiscountApplicable) {
                params.put("discountMode", "discount")
            } else if (selectedTransactionType == 1 && isWalletTransactionAllowed) {
                params.put("discountMode", "")
            } else if(selectedTransactionType == 2 && isCashbackApplicable) {
                params.put("discountMode", "cashback")
            } else {
                // Falls back to "discount" when no flag applies. For example type 2 with
                // isCashbackApplicable false sends "discount", not "cashback".
                params.put("discountMode", "discount")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val seatArrayList = JSONArray()
        var seatObject = JSONObject()
        for (i in _seatinfo_new!!.indices) {
            seatObject = JSONObject()
            val seat_Number = _seatinfo_new!![i].get_Seat_Number()
            val seat_gender = _seatinfo_new!![i].get_Gender()
            val seat_number_parse = seat_Number.toInt()
            try {
                seatObject.put("seatNo", seat_number_parse)
                seatObject.put("seatGender", seat_gender)
                if(_seatinfo_new!![i].is_Is_meal_required()){
                    seatObject.put("addOnQty", "1")
                    seatObject.put("addOnPrice", _seatinfo_new!![i].get_boxprice().toDouble())
                } else {
                    seatObject.put("addOnQty", "0")
                    seatObject.put("addOnPrice", "0")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            seatArrayList.put(seatObject)
        }

        try {
            params.put("seatList", seatArrayList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * Card purchase body. The discountMode rules match the EasyPaisa and wallet builders: "none"
     * for a dynamic fare, then the transaction type combined with the applicability flags.
     */
    private fun generateJSONForCreditCart(daewooNumber: String?, user_Type: String?, cell_Number: String?, bookcode: String?): JSONObject {
        val params = JSONObject()

        try {
            params.put("bookTerminalCode", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)
            params.put("bookMobileNo", userCellNumber)
            params.put("accountMobileNo", cell_Number) //Phone Number
            params.put("platform", "Android")
            params.put("userID", daewooNumber)           //Daewoo number
            params.put("userType", user_Type)
            params.put("isDynamicFare",isDbdDiscount)

            // For example type 1 with no general discount but wallet purchase allowed sends an
            // empty discountMode, while type 1 with the discount applicable sends "discount".
            if(isDbdDiscount){
                params.put("discountMode","none")
            } else {
                if (selectedTransactionType == 1 && isGeneralDiscountApplicable) {
                    params.put("discountMode","discount")
                } else if (selectedTransactionType == 1 && isWalletTransactionAllowed) {
                    params.put("discountMode","")
                } else if(selectedTransactionType == 2 && isCashbackApplicable) {
                    params.put("discountMode","cashback")
                } else {
                    params.put("discountMode","discount")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val seatArrayList = JSONArray()
        var seatObject = JSONObject()
        for (i in _seatinfo_new!!.indices) {
            seatObject = JSONObject()
            val seat_Number = _seatinfo_new!![i].get_Seat_Number()
            val seat_gender = _seatinfo_new!![i].get_Gender()
            val seat_number_parse = seat_Number.toInt()
            try {
                seatObject.put("seatNo", seat_number_parse)
                seatObject.put("seatGender", seat_gender)
                if(_seatinfo_new!![i].is_Is_meal_required()){
                    seatObject.put("addOnQty", "1")
                    seatObject.put("addOnPrice", _seatinfo_new!![i].get_boxprice().toDouble())
                } else {
                    seatObject.put("addOnQty", "0")
                    seatObject.put("addOnPrice", "0")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            seatArrayList.put(seatObject)
        }

        try {
            params.put("seatList", seatArrayList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * EasyPaisa purchase body. It is the same as the card body plus accountEmailId taken from the
     * email the user entered in the sheet.
     */
    private fun generateJSONForEasyPaisa(daewooNumber: String?, user_Type: String?, cell_Number: String?, bookcode: String?, email: String?): JSONObject {
        val params = JSONObject()

        try {
            params.put("bookTerminalCode", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)

            params.put("bookMobileNo", userCellNumber)
            params.put("accountMobileNo", cell_Number) //Phone Number
            params.put("platform", "Android")
            params.put("userID", daewooNumber)           //Daewoo number
            params.put("userType", user_Type)
            // The email entered in the EasyPaisa sheet is sent as given; a null value leaves the
            // key out, since JSONObject.put with null removes the key.
            params.put("accountEmailId",email)
            params.put("isDynamicFare",isDbdDiscount)

            if (isDbdDiscount) {
                params.put("discountMode","none")
            } else {
                if (selectedTransactionType == 1 && isGeneralDiscountApplicable) {
                    params.put("discountMode","discount")
                } else if (selectedTransactionType == 1 && isWalletTransactionAllowed) {
                    params.put("discountMode","")
                } else if(selectedTransactionType == 2 && isCashbackApplicable) {
                    params.put("discountMode","cashback")
                } else {
                    params.put("discountMode","discount")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val seatArrayList = JSONArray()
        var seatObject = JSONObject()
        for (i in _seatinfo_new!!.indices) {
            seatObject = JSONObject()
            val seat_Number = _seatinfo_new!![i].get_Seat_Number()
            val seat_gender = _seatinfo_new!![i].get_Gender()
            val seat_number_parse = seat_Number.toInt()
            try {
                seatObject.put("seatNo", seat_number_parse)
                seatObject.put("seatGender", seat_gender)
                if(_seatinfo_new!![i].is_Is_meal_required()){
                    seatObject.put("addOnQty", "1")
                    seatObject.put("addOnPrice", _seatinfo_new!![i].get_boxprice().toDouble())
                } else {
                    seatObject.put("addOnQty", "0")
                    seatObject.put("addOnPrice", "0")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            seatArrayList.put(seatObject)
        }

        try {
            params.put("seatList", seatArrayList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * Wallet purchase body. The seats and discountMode follow the card and EasyPaisa rules, and
     * cell_Number, the screen's userCellNumber, is sent as accountMobileNo.
     */
    private fun generateJsonForWalletPayment(daewooNumber: String?, user_Type: String?, cell_Number: String?, bookcode: String?): JSONObject {
        val params = JSONObject()

        try {
            params.put("bookTerminalCode", AppController.BOOKM_TERMINAL)
            params.put("bookCode", bookCode)
            params.put("bookMobileNo", userCellNumber)
            params.put("accountMobileNo", cell_Number) //Phone Number
            params.put("platform", "Android")
            params.put("userID", daewooNumber)           //Daewoo number
            params.put("userType", user_Type)
            params.put("isDynamicFare",isDbdDiscount)

            if(isDbdDiscount){
                params.put("discountMode","none")
            } else {
                if (selectedTransactionType == 1 && isGeneralDiscountApplicable) {
                    params.put("discountMode","discount")
                } else if (selectedTransactionType == 1 && isWalletTransactionAllowed) {
                    params.put("discountMode","")
                } else if(selectedTransactionType == 2 && isCashbackApplicable) {
                    params.put("discountMode","cashback")
                } else {
                    params.put("discountMode","discount")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val seatArrayList = JSONArray()
        var seatObject = JSONObject()
        for (i in _seatinfo_new!!.indices) {
            seatObject = JSONObject()
            val seat_Number = _seatinfo_new!![i].get_Seat_Number()
            val seat_gender = _seatinfo_new!![i].get_Gender()
            val seat_number_parse = seat_Number.toInt()
            try {
                seatObject.put("seatNo", seat_number_parse)
                seatObject.put("seatGender", seat_gender)
                if(_seatinfo_new!![i].is_Is_meal_required()){
                    seatObject.put("addOnQty", "1")
                    seatObject.put("addOnPrice", _seatinfo_new!![i].get_boxprice().toDouble())
                } else {
                    seatObject.put("addOnQty", "0")
                    seatObject.put("addOnPrice", "0")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            seatArrayList.put(seatObject)
        }

        try {
            params.put("seatList", seatArrayList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * Reads the stored push token and sends it only if it is non-empty and not marked as already
     * sent; the token is returned either way.
     */
    private fun sendAndroidDeviceId(): String {
        val context = this
        val gcmToken = GetUserToken(context)
        // check if gcm_registration_token is not empty
        // send gcm_registration_token to server
        if (!StringUtils.isEmpty(gcmToken) && !isTokenSendToServer(context)) {
            sendRegistrationToServer(gcmToken, context)
        }
        return gcmToken
    }

    /**
     * Sets buyMode from dbdFareAmount and, when totalDiscountedFare is set, shows a one-button
     * notice of the saving. A dbdFareAmount equal to the literal -99999999999999 sets buyMode "2"
     * and shows nothing.
     */
    private fun showDbdDiscountAvailableConfirmationDialog(){
        if(!StringUtils.isEmpty(dbdFareAmount) && dbdFareAmount.equals("-99999999999999",true)){
            buyMode = "2"
            return
        } else {
            buyMode = "1"
        }

        // For example totalFare 3000 and totalDiscountedFare 2700 give "Buy Ticket now and get Rs.
        // 300 discount."; an empty totalDiscountedFare gives an empty message and the method
        // returns with no dialog.
        val dbdMessage = if(!StringUtils.isEmpty(totalDiscountedFare)) {
            "Buy Ticket now and get Rs. "+(Integer.parseInt(totalFare!!)-Integer.parseInt(totalDiscountedFare!!))+" discount.\n\n"
        } else {
            ""
        }

        if(StringUtils.isEmpty(dbdMessage)){
            return
        }
        val context = this

        val dialog: PrettyDialog = PrettyDialog(context)
            .setTitle("Advance Ticket Discount")
            .setTitleColor(R.color.colorPrimary)
            .setAnimationEnabled(false)
            .setIcon(R.drawable.ic_info_outline_white_18dp)
            .setMessage(dbdMessage+"Discount may not be available if you buy later.\n")
            .setTypeface(Typeface.createFromAsset(resources.assets,"fonts/Montserrat-Light.otf"))

        // The dialog cannot be dismissed by tapping outside or by back; only the Okay button
        // closes it.
        dialog.setCancelable(false)

        dialog.addButton("Okay", R.color.pdlg_color_white, R.color.pdlg_color_blue) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {

            }
        }

        dialog.show()
    }

    /**
     * Shows a ticket confirmation built from string resources around the name, ticket number,
     * seats and route. OK marks the payment as done, opens the home screen and closes this one.
     */
    private fun BOOKING_CONFIRMATION(context: Context?, _User_Name: String, cell_number: String, ticket_Number: String,
                                     seat: String, depart: String, arrival: String) {
        Utils._IS_SEAT_BOOK = true
        val mDialog = MaterialDialog(context)
        mDialog.setTitle("Daewoo Miles")
        mDialog.setMessage(
            context!!.resources.getString(R.string.dear) + " " + _User_Name + " "
                    + context.resources.getString(R.string.your_ticket) +
                    " " + ticket_Number + " " + context.resources.getString(R.string.Seat) + "  "
                    + seat + "  " + context.resources.getString(R.string.generated) +
                    " " + depart + " to " + arrival + "."
        )

        mDialog.setPositiveButton(context.resources.getString(R.string.ok)) {
            _IS_PAY_CLICK = true
            mDialog.dismiss()
            startActivity(Intent(this, NewHomeScreen::class.java))
            finish()
        }
        mDialog.show()
    }


    /**
     * Starts a card purchase through the first gateway's URL, or a fixed endpoint when no gateway
     * list exists, and opens the web view activity with the redirect on success.
     */
    private fun ForPaymentViaNewCard(pd_no: String?, recurrence_id: String?, book_no: String?, cell_number: String?) {
        val context: Context = this
        val user = GET_USER_FROM_SHARED_PREFS(context)

        val data_back = Intent(context, Pay_Ticket_Amount_WebView_Activity::class.java)
        val email = user.get_User_Email()
        if (email != "") {
        } else if (email == "nil") {
        } else {
        }
        val url = if(ArraylistPaymentGateway != null) ArraylistPaymentGateway!![0].getGatewayURL() else Config.Base_Url_Phone_API_2 + "api/ticket/v5/buyTicketTelenorCCV5"
        val User_Type = user.getUSER_TYPE()
        // Uses genrate_fornew_card, so the body has no dynamic-fare handling; the arguments are
        // not read.
        val params = genrate_fornew_card(daewoo, User_Type,userCellNumber, bookCode)
        val response = Response.Listener<JSONObject> { response ->
            try {
                // "Success" is read as a string and matched with contains("true"), which also
                // accepts a JSON boolean true.
                val success = response.getString("Success")
                dismissDialog()
                if (success.contains("true")) {
                    this@Buy_Ticket_Confirmation_Activity.url = response.getString("RedirectTo")
                    data_back.putExtra("web_url", this@Buy_Ticket_Confirmation_Activity.url)
                    data_back.putExtra("guest", "member")
                    data_back.putExtra("member_id", user.daewoo_no)
                    data_back.putExtra("member_name", user.get_User_Name())
                    data_back.putExtra("email", user.get_User_Email())
                    startActivity(data_back)
                    finish()
                } else {
                    TOAST_ERROR_RESPONSE(this, "Unable to buy ticket. Please try again.")
                }
            } catch (e: JSONException) {
                dismissDialog()
                e.printStackTrace()
            }
        }
        val request = object : JsonObjectRequest(url, params, response,
            Response.ErrorListener { error ->
                dismissDialog()
                if (error.toString().contains("TimeoutError")) {
                    TOAST_ERROR_RESPONSE(this@Buy_Ticket_Confirmation_Activity, "" + resources.getString(R.string.no_response_from_server))
                }
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        request.setRetryPolicy(DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Stores points and opens ShowPaymentSheet with the Jazz discount flag and message. isCredit
     * is true only when selectedTransactionType is 1; the fare, user and booking arguments are not
     * read.
     */
    private fun showPaymentMethodsBottomSheet(daewoo_number: String?, fare: Int, points: Int, user: User?, book_no: String?, cell_number: String?) {
        this.points = points
        ShowPaymentSheet(isJazzCashDiscountAvailable, selectedTransactionType == 1, jazzCashDiscountMessage).show(supportFragmentManager, "ShowPaymentSheet")
    }

    /**
     * Dismissing a sheet changes no state here; the flow moves on only through the click and
     * confirm callbacks.
     */
    override fun onBottomSheetDismiss() {
    }
}

/*
 * Robolectric tests drive the pre-booking lookup and checkout, the wallet with its JazzCash and
 * EasyPaisa top-up sheets, and cargo tracking through the real screens, against a CoachlineServer
 * started fresh for each test. Each test types and clicks on views, finds bottom sheets by
 * fragment tag and waits with waitFor for asynchronous answers. It then checks screen text, toasts
 * and dialogs, and the server's own state through booking() and user(). Payments and top-ups fail
 * until markPaid names a key the server consumes, so the money tests check the unpaid failure
 * before paying.
 */
package com.valreza.ticketing

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import coachline.server.CoachlineServer
import com.google.android.material.textfield.TextInputLayout
import com.valreza.ticketing.adapter.PendingRefundAdapter
import com.valreza.ticketing.adapter.WalletTransactionAdapter
import com.valreza.ticketing.ui.Buy_Pre_Book_Seat_Activity
import com.valreza.ticketing.ui.Buy_Ticket_Confirmation_Activity
import com.valreza.ticketing.ui.CargoActivity
import com.valreza.ticketing.ui.Cargo_Track_Activity
import com.valreza.ticketing.ui.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Pre-booked purchase, wallet and top-ups, cargo tracking, through the real screens and the in-process server. */
@RunWith(RobolectricTestRunner::class)
class WalletCargoTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        closeScreens()
        server.stop()
    }

    private fun s(id: Int) = app.getString(id)
    private fun login(phone: String, password: String) { logIn(phone, password) }
    /**
     * Removing the shadow ConnectivityManager's active network makes the screens' connectivity
     * checks fail; nothing in a test turns it back on.
     */
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Kotlin's last picks the most recently shown matching dialog and throws
     * NoSuchElementException when no dialog shows the text, where shown just answers false.
     */
    private fun dialogWith(text: String) = ShadowDialog.getShownDialogs().last { it.isShowing && visibleTexts(it.window!!.decorView).contains(text) }
    private fun shown(text: String) = ShadowDialog.getShownDialogs().any { it.isShowing && visibleTexts(it.window!!.decorView).contains(text) }
    private fun rows(v: ViewGroup): List<String> {
        // A RecyclerView creates and binds its rows during layout, so the list is measured and
        // laid out at a fixed 1080 by 1920 before its texts are read.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
        return visibleTexts(v)
    }

    // ---- Buy Pre-Booked ----
    private fun preBook() = launch(Intent(app, Buy_Pre_Book_Seat_Activity::class.java).putExtra("value", 0).putExtra("guest", 1))
    private fun lookup(a: Activity, no: String, phone: String) {
        type(a, R.id.edtBookingNo, no)
        type(a, R.id.edtMobileNumber, phone)
        click(a, R.id.btnBuyNow)
    }
    /**
     * Null when the field shows no error.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun preBookRefusesBadFieldsAndNoInternet() {
        val a = preBook()
        lookup(a, "", "")
        assertEquals(s(R.string.enter_booking_number), error(a, R.id.edtBookingNoLayout))
        // The cases go field by field: a 16-digit booking number is refused first. Then, with a
        // valid number, an empty, a 7-digit and a 14-digit mobile each get the mobile error.
        lookup(a, "1234567890123456", "")
        assertEquals(s(R.string.enter_booking_number_incorrect), error(a, R.id.edtBookingNoLayout))
        lookup(a, "5000001", "")
        assertEquals(s(R.string.enter_mobile), error(a, R.id.edtMobileNoLayout))
        lookup(a, "5000001", "0300123")
        assertEquals(s(R.string.enter_mobile_number_incorrect), error(a, R.id.edtMobileNoLayout))
        lookup(a, "5000001", "03001234567890")
        assertEquals(s(R.string.enter_mobile_number_incorrect), error(a, R.id.edtMobileNoLayout))
        // With the network gone, the otherwise valid lookup ends at the no-internet toast and no
        // next screen opens.
        offline()
        lookup(a, "5000001", "03001234567")
        assertEquals(s(R.string.no_internet_connection), lastToast())
        assertNull(next(a))
    }

    @Test
    fun preBookAnswersNotFoundPurchasedAndCancelled() {
        val a = preBook()
        // getPreBookingInfo fails for a booking number it does not know, which the screen answers
        // with the code_cell toast.
        lookup(a, "5009999", "03001234567")
        waitFor("not found") { lastToast() == s(R.string.code_cell) }
        // getPreBookingInfo sets BOOKM_ISSUED to Y for an issued or refunded booking, which the
        // screen answers with already_purches.
        lookup(a, "5000002", "03001234567")
        waitFor("already purchased") { lastToast() == s(R.string.already_purches) }
        // The cancel endpoint is called directly over HTTP with the booking's code.
        // stdCancelBooking01 cancels only a HELD booking, and after that getPreBookingInfo sets
        // BOOKD_CANCEL_YN to Y.
        java.net.URL(server.baseUrl() + "api/booking/stdCancelBooking01?bookCode=" + server.booking("5000001").bookCode).readText()
        lookup(a, "5000001", "03001234567")
        waitFor("cancelled") { lastToast() == s(R.string.cancel_ticket) }
        assertNull(next(a))
    }

    @Test
    fun preBookOpensCheckoutWithItsSeatsAndMealBox() {
        login("03001234567", "pass1234")
        val a = preBook()
        lookup(a, "5000001", "03001234567")
        val checkout = waitNext(a)
        assertTrue(checkout is Buy_Ticket_Confirmation_Activity)
        assertTrue(a.isFinishing)
        assertEquals("5,6", text(checkout, R.id.seatQFull))
        assertEquals("5000001", text(checkout, R.id.txtBookingNo))
        assertEquals("Lahore Terminal", text(checkout, R.id.departureNameFull))
        assertEquals("07:30", text(checkout, R.id.departureTimeFull))
        assertEquals("Do you want to add meal box to your tickets?", text(checkout, R.id.txt))
        assertEquals("250", AppController.BoxPrice)
        assertEquals(2, checkout.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        click(checkout, R.id.buyTicketPay)
        val fm = (checkout as AppCompatActivity).supportFragmentManager
        // The sheet is a DialogFragment found by tag; its dialog exists only once the fragment is
        // shown, so the wait checks that it is showing before requireDialog is used.
        waitFor("the payment options") { (fm.findFragmentByTag("ShowTransactionMethodsSheet") as DialogFragment?)?.dialog?.isShowing == true }
        val pay = sheet(checkout, "ShowTransactionMethodsSheet").requireDialog()
        // layout3 is the option that leads to the Wallet Purchase confirmation below, and
        // btnConfirmSelection confirms that choice.
        pay.findViewById<View>(R.id.layout3).performClick()
        pay.findViewById<View>(R.id.btnConfirmSelection).performClick()
        idleMain()
        waitFor("the wallet confirmation") { shown("Wallet Purchase") }
        dialogWith("Wallet Purchase").findViewById<View>(R.id.btnDone).performClick()
        // idleMain runs inside the condition so that each poll lets the main looper deliver the
        // buyTicketWalletV6 answer; the server sets ISSUED when it issues the ticket.
        waitFor("the ticket") { idleMain(); server.booking("5000001").status == "ISSUED" }
        waitFor("the ticket dialog") { shown("Dear Ali Raza") }
        // buyWallet debits the user by amountDue with no percentage discount, and issue records
        // the same sum as amountPaid. That sum is the fare plus any meal boxes, less the DBD
        // discount only when discountMode is none on a dynamic fare. Matching it against the
        // starting 10000 also shows that no cashback credit was added.
        assertEquals(10000 - server.booking("5000001").amountPaid, server.user("03001234567").points)
    }

    // ---- Wallet ----
    private fun wallet() = launch(Intent(app, WalletActivity::class.java)) as WalletActivity

    @Test
    fun walletShowsBalanceTransactionsAndPendingRefunds() {
        login("03001234567", "pass1234")
        val w = wallet()
        waitFor("the balance") { text(w, R.id.txtUserBalance) == "Rs. 10,000" }
        val rv = w.findViewById<RecyclerView>(R.id.rvTransactionList)
        // The wait is on the adapter's type; the later tab switches check the same type to tell
        // which list is shown.
        waitFor("the transactions") { rv.adapter is WalletTransactionAdapter }
        assertTrue(rows(rv).containsAll(listOf("Wallet top-up (JazzCash)", "Rs. 10000")))
        // The pending-refund tab is pressed only after that list has been filled.
        waitFor("the pending refunds") { w.pendingRefundList != null }
        click(w, R.id.btnPendingRefunds)
        assertTrue(rv.adapter is PendingRefundAdapter)
        // trackPendRefund keeps only the refunds for the given mobile whose status is still
        // Pending; this user has one.
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue(rows(rv).contains("Lahore Terminal - Islamabad Terminal"))
        click(w, R.id.btnUserTransactions)
        assertTrue(rv.adapter is WalletTransactionAdapter)
    }

    private fun sheet(a: AppCompatActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    /**
     * Both top-up buttons are read back from the fragment tagged ShowJazzCashPaymentSheet, the
     * EasyPaisa one included. idleMain lets the chosen sheet be added before the lookup, whose
     * cast throws if the fragment is missing.
     */
    private fun openTopUp(w: WalletActivity, method: Int): DialogFragment {
        click(w, R.id.topUp)
        sheet(w, "ShowTopUpMethodsSheet").requireDialog().findViewById<View>(method).performClick()
        idleMain()
        return sheet(w, "ShowJazzCashPaymentSheet")
    }
    /** Fills the sheet's fields (id to text), presses [submit] and returns the error row's text. */
    private fun submit(sheet: DialogFragment, submit: Int, error: Int, vararg fields: Pair<Int, String>): String {
        val d = sheet.requireDialog()
        fields.forEach { d.findViewById<TextView>(it.first).text = it.second }
        d.findViewById<View>(submit).performClick()
        // idleMain lets the click's work run on the main looper before the error row is read; an
        // empty string means no error was shown.
        idleMain()
        return d.findViewById<TextView>(error).text.toString()
    }

    @Test
    fun walletWithNothingSaysNoneFoundAndJazzCashTopUpNeedsPayment() {
        login("03111234567", "zero0000")
        val w = wallet()
        // This user starts with no balance; the wait holds until the wallet answer has been stored
        // on the activity.
        waitFor("the transactions answer") { w.userWalletResponse != null }
        assertEquals("Rs. 0", text(w, R.id.txtUserBalance))
        click(w, R.id.btnUserTransactions)
        assertTrue(texts(w).contains("No transaction found."))
        click(w, R.id.btnPendingRefunds)
        assertTrue(texts(w).contains("No pending refund request found."))

        val jazz = openTopUp(w, R.id.btnJazzCash)
        fun jazz(phone: String, amount: String) = submit(jazz, R.id.btnApplyFilter, R.id.errorMobicash, R.id.etInput to phone, R.id.edtAmount to amount)
        assertEquals(s(R.string.enter_phone), jazz("", "500"))
        assertEquals(s(R.string.valid_phone), jazz("0311123", "500"))
        // The JazzCash sheet's empty-amount message ends in a space, while the EasyPaisa one ends
        // in a full stop.
        assertEquals("Amount cannot be empty ", jazz("03111234567", ""))
        assertEquals(s(R.string.msg_top_up), jazz("03111234567", "99"))
        jazz("03111234567", "500")
        // No paid key is set for this top-up, so topupJazz fails with this text and the balance
        // stays at 0.
        waitFor("the failure dialog") { shown("The JazzCash payment of Rs. 500 was not completed. Your wallet has not been topped up.") }
        assertTrue(shown("Dear Customer"))
        assertEquals(0, server.user("03111234567").points)

        // markPaid adds the mobile to the paid set. topUp consumes it once, matching
        // accountMobileNo, userID or the user's mobile, so only this second attempt is credited.
        server.markPaid("03111234567")
        submit(openTopUp(w, R.id.btnJazzCash), R.id.btnApplyFilter, R.id.errorMobicash, R.id.etInput to "03111234567", R.id.edtAmount to "500")
        waitFor("the success") { lastToast() == "Rs. 500 has been added to your wallet. Your balance is Rs. 500." }
        waitFor("the new balance") { text(w, R.id.txtUserBalance) == "Rs. 500" }
        offline()
        click(w, R.id.topUp)
        assertEquals(s(R.string.no_internet_connection), lastToast())
    }

    @Test
    fun easyPaisaTopUpChecksItsFieldsAndNeedsPayment() {
        login("03001234567", "pass1234")
        val w = wallet()
        waitFor("the balance") { text(w, R.id.txtUserBalance) == "Rs. 10,000" }
        val ep = openTopUp(w, R.id.btnEasyPaisa)
        fun ep(phone: String, email: String, amount: String) = submit(ep, R.id.btnPayNow, R.id.errorMessage,
            R.id.edtAccountNumber to phone, R.id.edtEmail to email, R.id.edtAmount to amount)
        assertEquals(s(R.string.enter_phone), ep("", "ali@example.com", "1000"))
        // The EasyPaisa sheet adds the required 034XXXXXXXX account format to the short-number
        // message.
        assertEquals(s(R.string.valid_phone) + ". A/C No. must be in a format 034XXXXXXXX.", ep("0345123", "ali@example.com", "1000"))
        assertEquals("Enter email address.", ep("03451234567", "", "1000"))
        assertEquals("Enter valid email address.", ep("03451234567", "ali@", "1000"))
        assertEquals("Amount cannot be empty.", ep("03451234567", "ali@example.com", ""))
        assertEquals(s(R.string.msg_top_up), ep("03451234567", "ali@example.com", "50"))
        // Amounts of 50 and the 11-digit 99999999999 both get msg_top_up, so the sheet refuses
        // amounts at both ends.
        assertEquals(s(R.string.msg_top_up), ep("03451234567", "ali@example.com", "99999999999"))
        ep("03451234567", "ali@example.com", "1000")
        waitFor("the failure dialog") { shown("The EasyPaisa payment of Rs. 1000 was not completed. Your wallet has not been topped up.") }

        // The paid key is the EasyPaisa account number, not the user's mobile 03001234567. topUp
        // looks among accountMobileNo, userID and the user's mobile, so the account number has to
        // arrive as accountMobileNo.
        server.markPaid("03451234567")
        submit(openTopUp(w, R.id.btnEasyPaisa), R.id.btnPayNow, R.id.errorMessage,
            R.id.edtAccountNumber to "03451234567", R.id.edtEmail to "ali@example.com", R.id.edtAmount to "1000")
        // The 1000 credited on top of the starting 10000 gives the 11000 in the server's text; the
        // balance header then shows it with a comma.
        waitFor("the success dialog") { shown("Rs. 1000 has been added to your wallet. Your balance is Rs. 11000.") }
        assertTrue(shown("Success"))
        waitFor("the new balance") { text(w, R.id.txtUserBalance) == "Rs. 11,000" }
        val last = openTopUp(w, R.id.btnEasyPaisa)
        // The sheet is opened while online and the network is dropped only before submitting, so
        // the no-internet message lands in the sheet's error row.
        offline()
        assertEquals(s(R.string.no_internet_connection), submit(last, R.id.btnPayNow, R.id.errorMessage,
            R.id.edtAccountNumber to "03451234567", R.id.edtEmail to "ali@example.com", R.id.edtAmount to "1000"))
    }

    // ---- Cargo ----
    private fun track(c: Activity, radio: Int, number: String) {
        c.findViewById<RadioButton>(radio).isChecked = true
        type(c, R.id.edtConsignmentNo, number)
        click(c, R.id.btnTrackNow)
    }

    @Test
    fun cargoTracksByEachNumberTypeWithEveryParcelAndActivity() {
        val c = launch(Intent(app, CargoActivity::class.java))
        // All three number types reach the same consignment. getTracking matches ConType 2 against
        // any parcel's BarcodeNo, 3 against manualNo and other values against the consignment
        // number. So BC7002, the second parcel's barcode, also finds CN10001.
        for ((radio, number) in listOf(R.id.btnConsignmentRadio to "CN10001", R.id.btnBarcodeRadio to "BC7002", R.id.btnManualRadio to "M-7781")) {
            track(c, radio, number)
            val t = waitNext(c)
            assertTrue(t is Cargo_Track_Activity)
            assertEquals(2, t.findViewById<ViewGroup>(R.id.llItems).childCount)
            assertEquals(3, t.findViewById<ViewGroup>(R.id.llActivities).childCount)
            assertTrue(texts(t).containsAll(listOf("Consignment No: CN10001", "Sender: Usman Tariq", "Receiver: Ayesha Noor",
                "To: Islamabad Terminal", "Barcode: BC7001", "Documents (Envelope)", "Barcode: BC7002", "Clothes (Carton)",
                "Booked at Lahore Terminal", "Loaded on bus to Islamabad", "Arrived at Islamabad Terminal")))
        }
        // The manual radio from the loop's last pass is still checked, so the field's label stays
        // on the manual prompt.
        assertEquals("Enter Manual No.", text(c, R.id.consignmentNoTv))
    }

    @Test
    fun cargoRefusesEmptyUnknownAndOffline() {
        val c = launch(Intent(app, CargoActivity::class.java))
        click(c, R.id.btnTrackNow)
        assertEquals("Enter Consignment number or Barcode number or Manual No.", lastToast())
        track(c, R.id.btnConsignmentRadio, "CN99999")
        // getTracking fails for an unknown number, and the screen shows that as this Warning
        // dialog.
        waitFor("the warning") { shown("The consignment # or BarCode seems to be invalid. Please re-check and try again.") }
        assertTrue(shown("Warning"))
        offline()
        track(c, R.id.btnConsignmentRadio, "CN10001")
        assertEquals("No internet.", lastToast())
        assertNull(next(c))
    }
}

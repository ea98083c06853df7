/*
 * Robolectric tests that reach refunds, booking lists, complaints and payment gateways from the
 * logged-in home screen, or launch a screen directly with its intent extras. Lists are read
 * through rows, which lays a RecyclerView out tall enough that every position has a bound view
 * holder. The menu, tap and dialogClick helpers click a view and idle the main looper before the
 * next step. Refund requests go through submitRefund, which drives the cancellation option sheet
 * and returns the reply toast. The server's stored refunds, complaints and user points confirm
 * what reached the backend.
 */
package com.valreza.ticketing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import coachline.server.CoachlineServer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.revamping.PreRedundTravelListActivity
import com.valreza.ticketing.sheets.ShowComplainDataSheet
import com.valreza.ticketing.sheets.TicketCancellationOptionSheet
import com.valreza.ticketing.ui.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Refunds, booking lists, complaints and payment options, from the home screen against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class RefundsTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        closeScreens()
        server.stop()
    }

    private fun home() = logIn().also { assertTrue(it is NewHomeScreen) }

    /** The view holders of a list, laid out as if the screen were tall enough for all of them. */
    private fun rows(rv: RecyclerView): List<View> {
        // An exact 1080 by 20000 measure and layout makes the list bind a holder for every
        // position. Without it, positions off screen return null and the !! fails.
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        rv.measure(spec(1080), spec(20000)); rv.layout(0, 0, 1080, 20000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun rows(a: Activity, id: Int) = rows(a.findViewById(id))
    private fun rowTexts(a: Activity, id: Int) = rows(a, id).map { visibleTexts(it) }
    /**
     * Takes the first row showing the text and throws NoSuchElementException when no row does.
     */
    private fun row(a: Activity, id: Int, text: String) = rows(a, id).first { visibleTexts(it).contains(text) }

    private fun menu(home: Activity, title: String) {
        row(home, R.id.rvMenu, title).findViewById<View>(R.id.two_line_item).performClick()
        idleMain()
    }

    private fun tap(v: View, id: Int) { v.findViewById<View>(id).performClick(); idleMain() }

    private fun dialogClick(id: Int) = tap(ShadowDialog.getLatestDialog().window!!.decorView, id)

    /**
     * The cast is to a nullable type, so a missing tag gives null instead of an exception.
     */
    private fun sheet(a: Activity, tag: String) =
        (a as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as BottomSheetDialogFragment?

    private fun search(a: Activity, value: String): Activity? {
        type(a, R.id.edtSearch, value)
        click(a, R.id.btnSearch)
        var found: Activity? = null
        // found is set inside the condition, so the screen seen on the last check is the one
        // returned.
        waitFor("the search answer") { found = next(a); found != null || lastToast()?.startsWith("No ticket") == true }
        return found
    }

    private fun assertMode(screen: Activity?, byBookingNo: Boolean) {
        assertTrue(screen is Initial_Refunds_Activity)
        // The default is the opposite of the expected mode, so a screen launched without the
        // "flage" extra fails. For byBookingNo true, the default is false and only an explicit
        // true passes.
        assertEquals(byBookingNo, screen!!.intent.getBooleanExtra("flage", !byBookingNo))
        assertEquals(if (byBookingNo) "Booking number" else "Mobile number", screen.findViewById<TextView>(R.id.edtSearch).hint)
    }

    /** Submits the refund form through the cancellation sheet with the given option row. */
    private fun submitRefund(request: Activity, option: Int): String {
        // The previous toast is kept so the wait ends only on a new message.
        val before = lastToast()
        click(request, R.id.btnSubmit)
        val s = sheet(request, TicketCancellationOptionSheet.TAG)!!
        // Picks the refund option row first, then confirms the selection in the same sheet.
        tap(s.requireDialog().window!!.decorView, option)
        tap(s.requireDialog().window!!.decorView, R.id.btnConfirmSelection)
        waitFor("the refund answer") { lastToast() != before }
        return lastToast()!!
    }

    @Test
    fun refundDialogAndOptionsOpenTheSearchInTheirModeAndRowsCheckTheServer() {
        val home = home()
        menu(home, "Refund")
        assertTrue(dialogTexts()!!.contains("By Booking No."))
        // Opening the terms sheet makes a newer dialog the latest one, so the refund dialog is
        // found below by its bookingno view instead.
        dialogClick(R.id.btnViewTermsConditions)
        assertNotNull(sheet(home, "ShowTermConditionSheets"))
        val refundDialog = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.bookingno) != null }
        tap(refundDialog.window!!.decorView, R.id.bookingno)
        assertTrue(!refundDialog.isShowing)
        val byBooking = next(home)
        assertMode(byBooking, true)
        menu(home, "Refund")
        dialogClick(R.id.mobileno)
        val byMobile = next(home)
        assertMode(byMobile, false)
        menu(home, "Refund Status")
        val options = next(home)!!
        assertTrue(options is RefundOptions)
        // Yes opens the search by booking number, and No opens it by mobile number.
        click(options, R.id.btnYes)
        assertMode(next(options), true)
        click(options, R.id.btnNo)
        assertMode(next(options), false)

        click(byMobile!!, R.id.btnSearch)
        // An empty mobile search is refused with the enter_mobile message.
        assertEquals(app.getString(R.string.enter_mobile), lastToast())
        val list = search(byMobile, "03001234567")!!
        assertTrue(list is PreRedundTravelListActivity)
        // This number finds three bookings. 5000004 already has a pending request, so tapping its
        // status only reports it.
        assertEquals(3, rows(list, R.id.ticketHistoryRecycler).size)
        val withRequest = row(list, R.id.ticketHistoryRecycler, "Booking No. 5000004")
        assertTrue(visibleTexts(withRequest).containsAll(listOf("Refund Status", "Pending")))
        tap(withRequest, R.id.txtRefundStatus)
        waitFor("the existing request") { lastToast() == "A refund request already exist." }

        // 5000002 has no request yet, so its status opens the refund form filled with the booking
        // and mobile numbers.
        tap(row(list, R.id.ticketHistoryRecycler, "Booking No. 5000002"), R.id.txtRefundStatus)
        val request = waitNext(list)
        assertTrue(request is RefundRequest)
        assertTrue(texts(request).containsAll(listOf("Booking No. 5000002", "Mobile No. 03001234567")))

        assertNotNull(search(byBooking!!, "5000003"))
        // A number with no bookings yields no screen and a toast naming the number.
        assertEquals(null, search(byMobile, "03111234567"))
        assertEquals("No ticket found for mobile number 03111234567.", lastToast())
        // An empty JSON array passed as "userTravelingList" shows the no-data text.
        val empty = launch(Intent(app, PreRedundTravelListActivity::class.java).putExtra("userTravelingList", "[]"))
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.txtNoData).visibility)
    }

    @Test
    fun refundRequestIsStoredAndReportedByALaterCheck() {
        // Opened directly in booking-number mode through the "flage" extra.
        val finder = launch(Intent(app, Initial_Refunds_Activity::class.java).putExtra("flage", true))
        click(finder, R.id.btnSearch)
        assertEquals(app.getString(R.string.enter_booking_number), lastToast())
        val past = search(finder, "5000003")!!
        tap(rows(past, R.id.ticketHistoryRecycler)[0], R.id.txtRefundStatus)
        // Booking 5000003 has departed, so its refund is refused with the departed message.
        assertEquals("This bus has already departed; the ticket cannot be refunded.", submitRefund(waitNext(past), R.id.walletRefundOption))

        val list = search(finder, "5000002")!!
        assertTrue(visibleTexts(rows(list, R.id.ticketHistoryRecycler)[0]).contains("Add Refund Request"))
        tap(rows(list, R.id.ticketHistoryRecycler)[0], R.id.txtRefundStatus)
        val request = waitNext(list)
        assertTrue(texts(request).containsAll(listOf("Booking No. 5000002", "From: Islamabad Terminal")))
        // The bank option gives a pending request, which the server stores with mode "2" for
        // booking 5000002.
        assertTrue(submitRefund(request, R.id.bankRefundOption).endsWith("Status: Pending."))
        val stored = server.refunds().last()
        assertEquals("5000002" to "2", stored.bookNo to stored.mode)

        // Tapping the same row again finds the stored request, and the row then shows Pending.
        tap(rows(list, R.id.ticketHistoryRecycler)[0], R.id.txtRefundStatus)
        waitFor("the stored request") { lastToast() == "A refund request already exist." }
        assertTrue(visibleTexts(rows(list, R.id.ticketHistoryRecycler)[0]).contains("Pending"))
    }

    @Test
    fun bookingListsShowTheUsersBookingsAndClaimARefund() {
        val home = home()
        // The menu is used only after the settings have arrived.
        waitFor("the settings") { AppController.appSettings != null }
        menu(home, "My Bookings")
        val upcoming = next(home)!!
        // My Bookings lists two upcoming bookings, and each offers a refund claim.
        waitFor("my bookings") { rows(upcoming, R.id.rvList).size == 2 }
        assertEquals("My Bookings", upcoming.findViewById<TextView>(R.id.txtTitle).text)
        assertTrue(rowTexts(upcoming, R.id.rvList).all { it.contains("Claim/Check For Refund") })
        assertTrue(rowTexts(upcoming, R.id.rvList)[0].contains("Booking No. 5000001"))
        menu(home, "Traveling History")
        val history = next(home)!!
        assertTrue(history is HistoryActivity)
        waitFor("the history") { rows(history, R.id.rvList).size == 1 }
        assertTrue(rowTexts(history, R.id.rvList)[0].contains("Booking No. 5000003"))
        menu(home, "My Tickets")
        val tickets = next(home)!!
        assertTrue(tickets is PurchasedTicketsActivity)
        waitFor("my tickets") { rows(tickets, R.id.rvList).size == 3 }
        assertTrue(rowTexts(tickets, R.id.rvList)[2].containsAll(listOf("Booking No. 5000004", "Refund Status", "Pending")))

        // The first ticket has no request, so the app shows "Refund request not found." and asks
        // whether to request one.
        tap(rows(tickets, R.id.rvList)[0], R.id.txtRefundStatus)
        waitFor("the ask-for-refund dialog") { dialogTexts()?.contains("Do you want to request a refund for this booking?") == true }
        assertEquals("Refund request not found.", lastToast())
        val ask = ShadowDialog.getLatestDialog()
        tap(ask.window!!.decorView, R.id.btnViewTermsConditions)
        assertNotNull(sheet(tickets, "ShowTermConditionSheets"))
        tap(ask.window!!.decorView, R.id.btnYes)
        val request = next(tickets)!!
        assertTrue(request is RefundRequest)
        assertTrue(texts(request).contains("Booking No. 5000002"))
        // Points are read before the wallet refund so the test can check that they rise once the
        // status is Refunded to Wallet.
        val points = server.user("03001234567").points
        assertTrue(submitRefund(request, R.id.walletRefundOption).endsWith("Status: Refunded to Wallet."))
        assertTrue(server.user("03001234567").points > points)

        tap(rows(tickets, R.id.rvList)[0], R.id.txtRefundStatus)
        // Tapping again refreshes the row, which is awaited until it shows the new status.
        waitFor("the status in the row") { rowTexts(tickets, R.id.rvList)[0].contains("Refunded to Wallet") }
    }

    @Test
    fun complaintPicksCategoryAndTerminalRefusesAnEmptyTextAndIsSent() {
        val home = home()
        menu(home, "Complaint")
        val screen = next(home)!!
        assertTrue(screen is NewComplainActivity)
        click(screen, R.id.btnSubmit)
        // A complaint with no text is refused before any category or terminal is picked.
        assertEquals("Please write your complaint.", lastToast())

        click(screen, R.id.txtCategory)
        waitFor("the categories") { sheet(screen, ShowComplainDataSheet.TAG) != null }
        var s = sheet(screen, ShowComplainDataSheet.TAG)!!
        val rv = s.requireDialog().findViewById<RecyclerView>(R.id.categoryRecycler)
        assertEquals(5, rows(rv).size)
        // The filter "STAFF" keeps only "Staff Behaviour", so the match ignores case.
        s.requireDialog().findViewById<TextView>(R.id.edtSearchBar).text = "STAFF"
        waitFor("the filter") { rv.adapter!!.itemCount == 1 }
        rows(rv)[0].performClick(); idleMain()
        assertEquals("Staff Behaviour", screen.findViewById<TextView>(R.id.txtCategory).text.toString())
        // Picking a category closes the sheet.
        assertEquals(null, sheet(screen, ShowComplainDataSheet.TAG))

        click(screen, R.id.txtTerminal)
        // The terminal sheet uses the same tag, so the wait is for a sheet object other than the
        // category one.
        waitFor("the terminals") { sheet(screen, ShowComplainDataSheet.TAG)?.let { it !== s } == true }
        s = sheet(screen, ShowComplainDataSheet.TAG)!!
        rows(s.requireDialog().findViewById(R.id.categoryRecycler)).first { visibleTexts(it).contains("Multan Terminal") }.performClick()
        idleMain()
        assertEquals("Multan Terminal", screen.findViewById<TextView>(R.id.txtTerminal).text.toString())

        type(screen, R.id.edtComplaint, "The bus left late.")
        click(screen, R.id.btnSubmit)
        waitFor("the answer") { lastToast()?.startsWith("Your complaint has been registered.") == true }
        val c = server.complaints().single()
        // The server records user id 100001 with the picked category and terminal and the typed
        // text.
        assertEquals(listOf("100001", "Staff Behaviour", "Multan Terminal", "The bus left late."), listOf(c.userId, c.category, c.terminal, c.text))
    }

    @Test
    fun paymentOptionsListTheServersGateways() {
        val home = home()
        menu(home, "Payment Options")
        val screen = next(home)!!
        assertTrue(screen is PaymentOptionActivity)
        waitFor("the gateways") { rows(screen, R.id.rvList).size == 3 }
        // Each gateway row's first text holds the name on its first line. The first gateway's text
        // ends with the MPIN prompt.
        assertEquals(listOf("JazzCash", "EasyPaisa", "Debit / Credit Card"), rowTexts(screen, R.id.rvList).map { it[0].substringBefore("\n") })
        assertTrue(rowTexts(screen, R.id.rvList)[0][0].endsWith("Please verify your MPIN..."))
    }

    @Test
    fun theRefundOptionSheetOutlivesARotation() {
        // Built through a controller so the activity can be recreated, as on rotation.
        val screen = org.robolectric.Robolectric.buildActivity(RefundRequest::class.java, Intent(app, RefundRequest::class.java).putExtra("booking_no", "5000002")).setup()
        click(screen.get(), R.id.btnSubmit)
        screen.recreate(); idleMain()
        // After recreation the sheet is looked up again on the new activity, and it still answers
        // taps.
        val s = sheet(screen.get(), TicketCancellationOptionSheet.TAG)!!
        tap(s.requireDialog().window!!.decorView, R.id.bankRefundOption)
        assertTrue(s.requireDialog().findViewById<android.widget.CompoundButton>(R.id.bankRefundCheckbox).isChecked)
        // The controller-built activity is taken down through its own lifecycle calls.
        screen.pause().stop().destroy()
    }
}

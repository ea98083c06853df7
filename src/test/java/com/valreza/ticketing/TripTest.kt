/*
 * Drives the trip, seat, hold and payment screens by launching activities with intent extras,
 * typing, clicking and tapping sheet views, then checks both the screens and the in-process
 * server's bookings and users. The private helpers build on TestSupport: login starts a session,
 * seatScreen builds a BusSchedule and waits for the seat map, pickSeat confirms one seat through
 * the confirmation sheet, and checkout holds a seat and opens Buy_Ticket_Confirmation_Activity.
 * payOptions and gatewaySheet open the payment sheets, found by fragment tag. Anything answered in
 * the background is awaited with waitFor, which sleeps and idles the main looper.
 */
package com.valreza.ticketing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import coachline.server.CoachlineServer
import com.valreza.ticketing.model.BusSchedule
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.sheets.ShowSeatConfirmationDialog
import com.valreza.ticketing.ui.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** Trip search, schedules, seats, hold and checkout, through the real screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TripTest {
    /**
     * One test replaces this with a server on a changed seed, so stop() ends whichever server is
     * current.
     */
    private lateinit var server: CoachlineServer
    /**
     * Tomorrow, fixed per test instance: its ISO form goes into the schedule and the date_String
     * extras, and its CoachlineServer.displayDate form goes into the date extra.
     */
    private val day = LocalDate.now().plusDays(1)

    @Before fun start() { server = startServer() }
    @After fun stop() { closeScreens(); server.stop() }

    /**
     * Waits only until the login screen asks for its next screen and never launches it, unlike
     * logIn, which starts that screen and returns it.
     */
    private fun login(phone: String, password: String) {
        val login = launch(Intent(app, UserLoginActivity::class.java))
        type(login, R.id.edtPhoneNo, phone); type(login, R.id.edtUserPassword, password); click(login, R.id.btnLogin)
        waitFor("the login") { shadowOf(login).nextStartedActivity != null }
    }

    private fun row(a: Activity, rvId: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(rvId)
        // 1 shl 30 is MeasureSpec.EXACTLY. A 1080 × 20000 px layout gives every row of these lists
        // a view holder; a position laid out beyond that height has none, and the !! below throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, 1 shl 30), View.MeasureSpec.makeMeasureSpec(20000, 1 shl 30))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Clicks the row's mainLayout child where the row has one, otherwise the row itself.
     */
    private fun tapRow(a: Activity, rvId: Int, i: Int) = row(a, rvId, i).let { (it.findViewById<View>(R.id.mainLayout) ?: it).performClick(); idleMain() }

    /**
     * Is 0 while no adapter is set, so polling conditions can compare counts before the data
     * arrives.
     */
    private fun count(a: Activity, rvId: Int) = a.findViewById<RecyclerView>(rvId).adapter?.itemCount ?: 0
    private fun sheet(a: Activity, tag: String) = (a as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun tap(f: DialogFragment, id: Int) { f.requireDialog().findViewById<View>(id).performClick(); idleMain() }
    private fun field(f: DialogFragment, id: Int) = f.requireDialog().findViewById<TextView>(id)

    /**
     * The sheet is polled for by its tag, since it need not appear within the click's own idle.
     */
    private fun payOptions(checkout: Activity): DialogFragment {
        click(checkout, R.id.buyTicketPay)
        waitFor("the transaction sheet") { sheet(checkout, "ShowTransactionMethodsSheet") != null }
        return sheet(checkout, "ShowTransactionMethodsSheet")!!
    }

    /**
     * Depth-first search for the first TextView whose whole text equals [text], used to reach a
     * dialog button by its label.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * Unlike tap, this does not idle the looper afterwards.
     */
    private fun done() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
    /**
     * False when no dialog is showing, since dialogTexts() is then null and null == true is false.
     */
    private fun dialogShows(part: String) = dialogTexts()?.any { it.contains(part) } == true

    /** Confirms seat [i] (0-based) for self as [gender], or for the first dependant. */
    private fun pickSeat(seats: Activity, i: Int, gender: Int? = R.id.btnMaleSelection) {
        row(seats, R.id.rvSeats, i).performClick(); idleMain()
        val dialog = sheet(seats, ShowSeatConfirmationDialog.TAG)!!
        // A null gender takes the family path: the dependants list is filled later, so its adapter
        // is awaited before the confirm tap.
        if (gender != null) tap(dialog, gender) else {
            (field(dialog, R.id.btnFamily) as android.widget.CompoundButton).isChecked = true
            waitFor("the dependants") { dialog.requireDialog().findViewById<RecyclerView>(R.id.rvDependants).adapter != null }
        }
        tap(dialog, R.id.btnConfirmSelection)
    }

    private fun seatScreen(mode: String, code: String = "S1101", seats: Int = 42): Activity {
        val s = BusSchedule()
        s.setSCHEDULE_CODE(code); s.set_RESERVATIONDATE(day.toString()); s.setBUSTYPE_SEATS(seats); s.setBUSTYPE_NAME("Luxury"); s.setETA("4 hrs 30 mins")
        // The dynamic discount is on only for a 29-seat schedule, which is how the S1102 test
        // calls this; checkout("book", 0, "S1102", 29) yields an amountPaid asserted to be 1800.
        s.setSetIS_DYN_DISCOUNT(seats == 29); s.setDynDiscountAmount(1800) // S1102: 2000 less 200 a seat
        val map = launch(Intent(app, Select_Seat_Activity::class.java).putExtra("schedule", s).putExtra("departureid", "1")
            .putExtra("arrivalid", "2").putExtra("date", CoachlineServer.displayDate(day)).putExtra("date_String", day.toString()).putExtra("bookseat", mode))
        // The map counts as loaded once the adapter holds exactly [seats] seats; a count that
        // never matches fails the wait after 15 s.
        waitFor("the seat map") { count(map, R.id.rvSeats) == seats }
        return map
    }

    /** Holds seat [first] from the seat map and opens the checkout. */
    private fun checkout(mode: String, first: Int = 0, code: String = "S1101", n: Int = 42): Activity {
        // By default pickSeat books seat [first] for self as male. The cast below fails if any
        // other screen follows btnBook.
        val seats = seatScreen(mode, code, n)
        pickSeat(seats, first)
        click(seats, R.id.btnBook)
        return waitNext(seats) as Buy_Ticket_Confirmation_Activity
    }

    /**
     * The display-form travel date of the first stored search of the default user.
     */
    private fun lastSearch() = server.user("03001234567").searches[0].TravelDate
    private fun bookCode(checkout: Activity) = checkout.intent.getStringExtra("bookcode")!!

    /** Pay, the discount option (not for a dynamic fare), then the gateway sheet. */
    private fun gatewaySheet(checkout: Activity, discount: Boolean = true): DialogFragment {
        // With the discount, the transaction methods sheet is confirmed as it opens; without it,
        // pay is expected to open the gateway sheet directly. Either way the wait below is for the
        // gateway dialog to be showing, not just for the fragment to exist.
        if (discount) tap(payOptions(checkout), R.id.btnConfirmSelection) else click(checkout, R.id.buyTicketPay)
        waitFor("the gateway sheet") { sheet(checkout, "ShowPaymentSheet")?.dialog?.isShowing == true }
        return sheet(checkout, "ShowPaymentSheet")!!
    }

    @Test
    fun searchRefusesMissingFieldsThenFindsTheBusesAndRemembersTheSearch() {
        login("03001234567", "pass1234")
        val intent = Intent(app, SelectDepartureArrivalActivity::class.java).putExtra("bookseat", "book")
        // Holding the server's lock keeps its answers back, so this first click finds no departure
        // and gives the departure toast.
        val search = synchronized(server) { launch(intent).also { click(it, R.id.btnFindSchedule) } }
        assertEquals(app.getString(R.string.enter_departure_loc), lastToast())
        val departures = search.findViewById<Spinner>(R.id.mDepartureSpinner)
        val arrivals = search.findViewById<Spinner>(R.id.mArrivalSpinner)
        // One task at a time: the departures arrive, but their selection (and the arrivals request) waits for the locked server.
        while (departures.adapter == null) { Thread.sleep(5); shadowOf(android.os.Looper.getMainLooper()).runOneTask() }
        // The departures are loaded now, but the arrivals cannot be answered, so the same click
        // gives the arrival toast.
        synchronized(server) {
            advance(100)
            click(search, R.id.btnFindSchedule)
            assertEquals(app.getString(R.string.enter_arrival_loc), lastToast())
        }
        assertEquals(listOf("Lahore Terminal", "Islamabad Terminal", "Multan Terminal", "Faisalabad Terminal"), (0 until departures.count).map { departures.getItemAtPosition(it) })
        val dates = search.findViewById<Spinner>(R.id.mDateSpinner)
        // advance(20) inside the condition moves the clock so that delayed posts run.
        waitFor("the arrivals and dates") { advance(20); arrivals.count == 2 && dates.count == 7 }
        assertEquals("Islamabad Terminal", arrivals.getItemAtPosition(0))
        // Index 1 of the seven dates is tomorrow, as the lastSearch check against day confirms;
        // false skips the selection animation.
        dates.setSelection(1, false)
        advance(100)
        click(search, R.id.btnFindSchedule)
        val find = waitNext(search) as FindBusActivity
        assertEquals(3, count(find, R.id.rvSchedules))
        assertTrue(visibleTexts(row(find, R.id.rvSchedules, 0)).containsAll(listOf("07:30 AM - 12:00 PM", "Luxury", "Rs. 2000", "Seats left: 42")))
        assertEquals(CoachlineServer.displayDate(day), lastSearch())

        // Relaunching the same intent shows the search just made as recent history; tapping it
        // searches again with day's ISO date.
        val again = launch(intent)
        waitFor("the recent searches") { count(again, R.id.searchHistory) == 1 && again.findViewById<Spinner>(R.id.mDateSpinner).count == 7 }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.mRecentHistoryLabel).visibility)
        tapRow(again, R.id.searchHistory, 0)
        val found = waitNext(again)
        assertEquals(3, count(found, R.id.rvSchedules))
        assertEquals(day.toString(), found.intent.getStringExtra("date_String"))
    }

    @Test
    fun findBusShowsNoBusAndTheDayStripAsksForAnotherDay() {
        login("03001234567", "pass1234")
        val none = launch(Intent(app, FindBusActivity::class.java).putExtra("departureid", "1").putExtra("arrivalid", "2"))
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.txtNoBus).visibility)

        // s_date and e_date span today to today + 6, giving 7 day cells; tapping index 3 searches
        // today + 3, which lastSearch then holds.
        val find = launch(Intent(app, FindBusActivity::class.java).putExtra("departureid", "1").putExtra("arrivalid", "2")
            .putExtra("date", CoachlineServer.displayDate(day)).putExtra("date_String", day.toString())
            .putExtra("s_date", LocalDate.now().toString()).putExtra("e_date", LocalDate.now().plusDays(6).toString()))
        assertEquals(7, count(find, R.id.rvDays))
        tapRow(find, R.id.rvDays, 3)
        waitFor("the schedules of that day") { count(find, R.id.rvSchedules) == 3 }
        assertEquals(CoachlineServer.displayDate(LocalDate.now().plusDays(3)), lastSearch())
        // Row 1 is S1102, whose dynamic discount flag reaches the seat screen in its schedule
        // extra.
        tapRow(find, R.id.rvSchedules, 1)
        val picked = (next(find) as Select_Seat_Activity).intent.getParcelableExtra<BusSchedule>("schedule")!!
        assertTrue(picked.getSCHEDULE_CODE() == "S1102" && picked.isIS_DYN_DISCOUNT())
    }

    @Test
    fun seatsAreChosenForSelfAndFamilyHeldAndBoughtWithPoints() {
        login("03001234567", "pass1234")
        val seats = seatScreen("book")
        // Position 2 is seat 3, for self as female; position 3, seat 4, goes to the first
        // dependant.
        pickSeat(seats, 2, R.id.btnFemaleSelection)
        pickSeat(seats, 3, null)
        assertEquals("Selected seats: 3, 4", seats.findViewById<TextView>(R.id.txtSelectedSeats).text.toString())
        assertEquals("3 (F)", row(seats, R.id.rvSeats, 2).findViewById<TextView>(R.id.txtSeatNo).text.toString())
        // Position 4 is opened only to reach the add-dependant sheet, a child fragment of the
        // confirmation sheet; dismissing it leaves seat 5 unchosen.
        row(seats, R.id.rvSeats, 4).performClick(); idleMain()
        val dialog = sheet(seats, ShowSeatConfirmationDialog.TAG)!!
        tap(dialog, R.id.txtAddMpw)
        assertTrue(dialog.childFragmentManager.findFragmentByTag("ShowAddDependentSheet") != null)
        dialog.dismiss(); idleMain()

        click(seats, R.id.btnBook)
        val checkout = waitNext(seats) as Buy_Ticket_Confirmation_Activity
        val booking = server.booking(bookCode(checkout))
        assertEquals("HELD", booking.status)
        assertEquals(listOf("3" to "F", "4" to "F"), booking.seats.map { it.seatNo to it.gender })
        assertEquals("D1", booking.seats[1].dependantCode)
        // Two seats at Rs. 2000 each give Rs. 4000.
        assertTrue(texts(checkout).containsAll(listOf("Rs. 4000", booking.bookNo, "3,4")))
        // One add-on on the first row raises the total by 250, to Rs. 4250, which the server
        // stores as addOnQty 1.
        row(checkout, R.id.recyclerView, 0).findViewById<View>(R.id.btnPlus).performClick()
        assertEquals("Rs. 4250", checkout.findViewById<TextView>(R.id.txtTotalPayableAmount).text.toString())

        val methods = payOptions(checkout)
        // layout3 is the wallet option; confirming opens the Wallet Purchase dialog, and its
        // btnDone makes the purchase.
        tap(methods, R.id.layout3)
        tap(methods, R.id.btnConfirmSelection)
        assertTrue(dialogShows("Wallet Purchase"))
        done()
        waitFor("the ticket") { dialogShows("Your ticket number is TK") }
        assertEquals("ISSUED", server.booking(booking.bookCode).status)
        assertTrue(dialogShows(server.booking(booking.bookCode).ticketNo))
        assertEquals(1, server.booking(booking.bookCode).seats[0].addOnQty)
        // The user's points drop from 10000 by the 4250 paid.
        assertEquals(10000 - 4250, server.user("03001234567").points)
        done()
        assertEquals(NewHomeScreen::class.java.name, shadowOf(checkout).nextStartedActivity.component!!.className)
    }

    @Test
    fun aUserWithoutPointsCannotBuyFromTheWallet() {
        login("03111234567", "zero0000")
        val checkout = checkout("book")
        val methods = payOptions(checkout)
        // With 0 points, the shortage shows on the sheet and again in a dialog, and the hold stays
        // untouched.
        assertTrue(field(methods, R.id.text).text.contains("not enough"))
        tap(methods, R.id.layout3)
        assertTrue(dialogShows("not enough"))
        assertEquals("HELD", server.booking(bookCode(checkout)).status)
        assertEquals(0, server.user("03111234567").points)
    }

    @Test
    fun gatewaysAnswerUnpaidUntilMarkedPaidAndCardOpensThePaymentPage() {
        login("03001234567", "pass1234")
        val checkout = checkout("book")
        val code = bookCode(checkout)
        var payment = gatewaySheet(checkout)
        tap(payment, R.id.infoImage)
        assertTrue(sheet(checkout, "ShowTermConditionSheets") != null)
        sheet(checkout, "ShowTermConditionSheets")!!.dismiss()
        // An empty number is refused in the sheet. A filled one reaches the server, which answers
        // unpaid with the sheet's total, and the booking stays HELD.
        tap(payment, R.id.btnJazzCash)
        waitFor("the JazzCash sheet") { sheet(checkout, "ShowJazzCashPaymentSheet")?.dialog?.isShowing == true }
        val jazz = sheet(checkout, "ShowJazzCashPaymentSheet")!!
        val total = field(jazz, R.id.txtJTotalPayable).text
        tap(jazz, R.id.btnApplyFilter)
        assertEquals(app.getString(R.string.enter_phone), field(jazz, R.id.errorMobicash).text.toString())
        field(jazz, R.id.etInput).text = "03001234567"
        tap(jazz, R.id.btnApplyFilter)
        waitFor("the JazzCash answer") { dialogShows("of $total was not completed") }
        assertEquals("HELD", server.booking(code).status)
        done()

        payment = gatewaySheet(checkout)
        tap(payment, R.id.btnEasyPaisa)
        // EasyPaisa reuses the ShowJazzCashPaymentSheet tag; a 7-digit number is refused with the
        // 034XXXXXXXX format hint.
        val easy = sheet(checkout, "ShowJazzCashPaymentSheet")!!
        field(easy, R.id.edtAccountNumber).text = "0345123"
        tap(easy, R.id.btnPayNow)
        assertTrue(field(easy, R.id.errorMessage).text.contains("034XXXXXXXX"))
        field(easy, R.id.edtAccountNumber).text = "03451234567"
        // Marking the hold paid before the tap is what lets this payment issue the ticket.
        server.markPaid(code)
        tap(easy, R.id.btnPayNow)
        waitFor("the EasyPaisa ticket") { dialogShows("Your ticket number is TK") }
        assertEquals("ISSUED", server.booking(code).status)
        assertEquals("EasyPaisa", server.booking(code).payMode)

        // A second checkout on seat index 1 rather than the one just issued; the card option opens
        // the web payment screen for this booking's code.
        val card = checkout("book", 1)
        tap(gatewaySheet(card), R.id.btnDebitCard)
        val web = waitNext(card) as Pay_Ticket_Amount_WebView_Activity
        assertTrue(web.intent.getStringExtra("web_url")!!.endsWith("/payment/card?bookCode=" + bookCode(card)))
    }

    @Test
    fun aDynamicFareBookingGoesStraightToTheGateways() {
        login("03001234567", "pass1234")
        // 29 seats switch the dynamic discount on, so pay skips the transaction methods sheet.
        val checkout = checkout("book", 0, "S1102", 29)
        val payment = gatewaySheet(checkout, false)
        assertNull(sheet(checkout, "ShowTransactionMethodsSheet"))
        tap(payment, R.id.btnEasyPaisa)
        server.markPaid(bookCode(checkout))
        val easy = sheet(checkout, "ShowJazzCashPaymentSheet")!!
        field(easy, R.id.edtAccountNumber).text = "03451234567"
        tap(easy, R.id.btnPayNow)
        waitFor("the ticket") { dialogShows("Your ticket number is TK") }
        assertEquals(1800, server.booking(bookCode(checkout)).amountPaid)
    }

    @Test
    fun buyModeCountsTheHoldDownAndCancelsAtTheEndOrOnBack() {
        login("03001234567", "pass1234")
        var checkout = checkout("buy")
        advance(5000)
        val time = checkout.findViewById<TextView>(R.id.txtTime)
        assertEquals(View.VISIBLE, time.visibility)
        // After 5 s the countdown must read 0 min and 1 to 99 sec.
        assertTrue(time.text.toString(), time.text.matches(Regex("0 min, [1-9][0-9]? sec")))
        // Running the clock through HOLD_TIME_MS ends the hold: the booking turns CANCELLED and
        // the expiry toast shows.
        advance(Select_Seat_Activity.HOLD_TIME_MS)
        waitFor("the cancellation") { server.booking(bookCode(checkout)).status == "CANCELLED" }
        waitFor("the toast") { lastToast() == "Your ticket has expired no longer be available." }
        // The first checkout is ended so that only the second one's countdown runs.
        closeScreens()

        checkout = checkout("buy")
        // On back, the buy checkout asks for confirmation; its OK, found by label, cancels the
        // hold and closes the screen.
        checkout.onBackPressed()
        idleMain()
        assertTrue(dialogShows("Your booking will be no longer available"))
        find(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.ok))!!.performClick()
        waitFor("the cancellation") { server.booking(bookCode(checkout)).status == "CANCELLED" }
        waitFor("the checkout to close") { checkout.isFinishing }
    }

    @Test
    fun aLostConnectionClosesTheSpinnerOfThePointsLookupAndOfTheWalletPurchase() {
        login("03001234567", "pass1234")
        val checkout = checkout("book") as Buy_Ticket_Confirmation_Activity
        var methods = payOptions(checkout)
        // Stopped before confirming, so the points lookup fails; the progress dialog must close
        // and the buy-failure toast must show.
        server.stop()
        tap(methods, R.id.btnConfirmSelection)
        waitFor("the points lookup to fail") { checkout.pDialog?.isShowing == false }
        assertEquals("Unable to buy ticket. Please try again.", lastToast())
        // The setting is reset from baseUrl, so the app follows the restarted server's address.
        server.start(); System.setProperty("coachline.server", server.baseUrl())
        methods = payOptions(checkout)
        tap(methods, R.id.layout3); tap(methods, R.id.btnConfirmSelection)
        // Stopped after the wallet dialog opens but before done, so the purchase request itself
        // fails.
        server.stop()
        done()
        waitFor("the wallet purchase to fail") { checkout.pDialog?.isShowing == false }
        assertEquals("Unable to purchase ticket.Please try again.", lastToast())
    }

    @Test
    fun withoutCashDiscountPayOffersTheWalletAndARefusedDiscountKeepsIt() {
        // The default server gives way to one on a copy of the seed with the discount and cashback
        // percentages set to 0; if those exact texts are absent, the copy is unchanged.
        server.stop()
        val seed = kotlin.io.path.createTempFile(suffix = ".json").toFile().apply { deleteOnExit() }
        seed.writeText(java.io.File("stubs/server/seed.json").readText().replace("\"discountPercent\": 10", "\"discountPercent\": 0").replace("\"cashbackPercent\": 5", "\"cashbackPercent\": 0"))
        server = CoachlineServer(0, seed.toPath()).also { it.start(); System.setProperty("coachline.server", it.baseUrl()) }
        login("03001234567", "pass1234")
        val methods = payOptions(checkout("book"))
        tap(methods, R.id.layout3)
        // After the wallet is chosen, layout1 shows the not-applicable dialog; confirming still
        // opens Wallet Purchase, so the wallet choice was kept.
        tap(methods, R.id.layout1)
        assertTrue(dialogShows("Cash discount is not applicable"))
        tap(methods, R.id.btnConfirmSelection)
        assertTrue(dialogShows("Wallet Purchase"))
    }

    @Test
    fun aBuyCheckoutResumedTwiceCancelsOnceWhenTheHoldRunsOut() {
        login("03001234567", "pass1234")
        val checkout = checkout("buy")
        // reshow pauses and resumes the checkout once more, so it has now been resumed twice.
        reshow(checkout)
        val shown = org.robolectric.shadows.ShadowToast.shownToastCount()
        advance(Select_Seat_Activity.HOLD_TIME_MS)
        waitFor("the toast") { lastToast() == "Your ticket has expired no longer be available." }
        // Counted from the baseline taken after reshow, exactly two toasts appear when the hold
        // runs out.
        assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount() - shown)
        assertTrue(checkout.isFinishing)
    }
}

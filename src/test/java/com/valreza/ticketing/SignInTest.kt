/*
 * Robolectric tests of login, the splash start, registration, forgot-password and code
 * verification, each run against a CoachlineServer started before the test. The login screen is
 * filled and submitted through submit, which hands back the same screen so refused attempts can be
 * repeated on it. Codes sent during registration are read from the server with lastOtp and typed
 * back. Success dialogs are confirmed with confirmSweetAlert before the next screen is checked.
 */
package com.valreza.ticketing

import android.content.Intent
import android.view.View
import coachline.server.CoachlineServer
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.revamping.NewUserRegistrationPhase2Activity
import com.valreza.ticketing.ui.ForgotPasswordActivity
import com.valreza.ticketing.ui.UserLoginActivity
import com.valreza.ticketing.ui.UserRegistrationPhase1Activity
import com.valreza.ticketing.ui.UserRegistrationPhase2Activity
import com.valreza.ticketing.ui.UserRegistrationPhase3Activity
import com.valreza.ticketing.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and registration, through the app's own screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        closeScreens()
        server.stop()
    }

    /** One login screen at a time: each runs its label animation forever. */
    private fun submit(login: android.app.Activity, phone: String, password: String): android.app.Activity {
        // Returns the same screen so a test can keep submitting attempts without opening another
        // login screen.
        type(login, R.id.edtPhoneNo, phone)
        type(login, R.id.edtUserPassword, password)
        click(login, R.id.btnLogin)
        return login
    }

    private fun login(phone: String, password: String) = submit(launch(Intent(app, UserLoginActivity::class.java)), phone, password)

    @Test
    fun loginStoresTheUserAndOpensHome() {
        assertTrue(waitNext(login("03001234567", "pass1234")) is NewHomeScreen)
        val user = Utils.GET_USER_FROM_SHARED_PREFS(app)
        // The PD number and daewoo_no both hold 100001.
        assertEquals("100001", user.getPD_Number())
        assertEquals("100001", user.daewoo_no)
        assertEquals("03001234567", user.get_Cell_Number())
        assertEquals("pass1234", user.getPassword())
        assertEquals("Active", user.active)
    }

    @Test
    fun loginRefusesBadInputAndAWrongPassword() {
        val login = login("", "pass1234")
        assertEquals(app.getString(R.string.enter_daewoo_miles), lastToast())
        // Eleven digits pass the number check, while the twelve-digit "030012345678" is refused as
        // incorrect.
        submit(login, "030012345678", "pass1234")
        assertEquals(app.getString(R.string.enter_daewoo_miles_incorrect), lastToast())
        submit(login, "03001234567", "")
        assertEquals(app.getString(R.string.enter_password_min), lastToast())
        // The wrong password is refused only once the reply arrives, so the message is awaited,
        // and no next screen opens.
        submit(login, "03001234567", "wrong")
        waitFor("the refusal") { lastToast() == app.getString(R.string.error_in_password_or_phone_number) }
        assertNull(next(login))
    }

    @Test
    fun loginLinksOpenRegisterAndForgotPassword() {
        val login = launch(Intent(app, UserLoginActivity::class.java))
        // Both links open their screens from the same login screen.
        click(login, R.id.txtRegisterNow)
        assertTrue(next(login) is UserRegistrationPhase1Activity)
        click(login, R.id.txtForgetPassword)
        assertTrue(next(login) is ForgotPasswordActivity)
    }

    @Test
    fun splashSendsALoggedInUserHomeAndAnExpiredSessionToLogin() {
        waitNext(login("03001234567", "pass1234"))
        var splash = launchApp()
        // The clock is advanced 5000 ms before the splash is expected to move on.
        advance(5000)
        assertTrue(waitNext(splash) is NewHomeScreen)

        // With the session expired on the server, the splash shows a dialog whose Done button
        // leads to login.
        server.expireSession("03001234567")
        splash = launchApp()
        advance(5000)
        waitFor("the session dialog") { dialogTexts() != null }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        assertTrue(next(splash) is UserLoginActivity)
    }

    @Test
    fun theStoredBannerIsShownOnTheNextStart() {
        launchApp()
        // The first start stores the banner name "welcome", and the next start shows the banner
        // and hides the logo.
        waitFor("the banner refresh") { Utils.getFullScreenBannerName() == "welcome" }
        val splash = launchApp()
        waitFor("the banner") { splash.findViewById<View>(R.id.logo).visibility == View.GONE }
    }

    @Test
    fun registrationCreatesAnAccountThatCanLogIn() {
        val phase1 = launch(Intent(app, UserRegistrationPhase1Activity::class.java))
        click(phase1, R.id.btnGetOtp)
        // An empty number is refused with "Enter Mobile Number".
        assertEquals("Enter Mobile Number", lastToast())
        type(phase1, R.id.edNumber, "03219876543")
        click(phase1, R.id.btnGetOtp)
        // The code is read from the server so the test can type it back in phase 2.
        waitFor("the code") { server.lastOtp("03219876543") != null }
        waitFor("the sent dialog") { dialogTexts()?.contains("Verification Code Sent") == true }
        confirmSweetAlert()
        val phase2 = next(phase1) as UserRegistrationPhase2Activity
        setPin(phase2.findViewById(R.id.pinview), server.lastOtp("03219876543")!!)
        waitFor("the verified dialog") { dialogTexts()?.contains("Success") == true }
        confirmSweetAlert()
        val phase3 = next(phase2) as UserRegistrationPhase3Activity
        click(phase3, R.id.btnRegister)
        // Phase 3 asks for a name first.
        assertEquals(app.getString(R.string.enter_name), lastToast())
        type(phase3, R.id.edtName, "Sara Khan")
        type(phase3, R.id.edtEmail, "sara@example.com")
        type(phase3, R.id.edtPassword, "secret12")
        click(phase3, R.id.btnRegister)
        val login = waitNext(phase3)
        assertTrue(login is UserLoginActivity)
        // The new account logs in with the chosen number and password.
        assertTrue(waitNext(submit(login, "03219876543", "secret12")) is NewHomeScreen)
    }

    /**
     * Puts the whole code into the first EditText inside the Pinview, then idles the main looper
     * so the entry is handled.
     */
    private fun setPin(pinview: com.goodiebag.pinview.Pinview, pin: String) {
        (0 until pinview.childCount).map { pinview.getChildAt(it) }.filterIsInstance<android.widget.EditText>().first().setText(pin)
        idleMain()
    }

    @Test
    fun forgotPasswordSendsTheNumberAndShowsTheAnswer() {
        val screen = launch(Intent(app, ForgotPasswordActivity::class.java))
        click(screen, R.id.btnSubmit)
        assertEquals(app.getString(R.string.enter_mobile), lastToast())
        type(screen, R.id.edtMobile, "03001234567")
        click(screen, R.id.btnSubmit)
        // Any message other than the empty-number one counts as the answer.
        waitFor("the answer") { lastToast() != app.getString(R.string.enter_mobile) }
    }

    @Test
    fun newPhase2ResendsAndVerifiesTheCode() {
        // The phone extra names the number whose code is resent and later read back from the
        // server.
        val screen = launch(Intent(app, NewUserRegistrationPhase2Activity::class.java)
            .putExtra("mUserPhone", "03331112223").putExtra("tempUser", ""))
        click(screen, R.id.txtResendOTP)
        waitFor("the resend") { lastToast() == "OTP has been resent." }
        type(screen, R.id.pinView, server.lastOtp("03331112223")!!)
        click(screen, R.id.btnVerifyOTP)
        waitFor("the verified dialog") { dialogTexts()?.contains("Success") == true }
        confirmSweetAlert()
        assertTrue(next(screen) is UserRegistrationPhase3Activity)
    }
}

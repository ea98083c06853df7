/*
 * Launches the app through its launcher intent under Robolectric, with the backend replacement
 * started before each test and stopped after it, once that test's screens are closed. One test
 * follows the splash to the login screen after 5 s of looper time and the version check, then
 * checks that a later tap on the bottom image starts no further screen. The other finishes a
 * splash before its countdown and checks that its progress bar is still visible.
 */
package com.valreza.ticketing

import android.view.MotionEvent
import android.view.View
import coachline.server.CoachlineServer
import com.valreza.ticketing.revamping.SplashActivity
import com.valreza.ticketing.ui.UserLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        // Screens end first, while the backend is still up.
        closeScreens()
        server.stop()
    }

    @Test
    fun launcherStartsSplashThenLogin() {
        val splash = launchApp()
        assertTrue(splash is SplashActivity)
        assertTrue(RuntimeEnvironment.getApplication() is AppController)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.logo).visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.bottomImage).visibility)
        advance(5000)
        var login: android.app.Activity? = null
        // The check runs off the main thread, so waitFor polls next() while idling the looper, for
        // at most 15 s.
        waitFor("the version check") { login = next(splash); login != null }
        assertTrue(login is UserLoginActivity)

        // A tap on the bottom image once the countdown is over starts no second check.
        val image = splash.findViewById<View>(R.id.bottomImage)
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        advance(5000)
        // Real time for any background request to finish before its callbacks are idled; next() is
        // null when nothing was started.
        Thread.sleep(1000)
        idleMain()
        assertNull(next(splash))
    }

    @Test
    fun aSplashClosedDuringTheCountdownChecksNothing() {
        // No idle before the close: on a visible screen the progress frames would run the countdown out.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        controller.get().finish()
        controller.pause().stop().destroy()
        advance(5000)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.progressBar).visibility)
    }
}

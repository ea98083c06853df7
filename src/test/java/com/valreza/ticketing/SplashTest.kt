package com.valreza.ticketing

import android.view.View
import coachline.server.CoachlineServer
import com.valreza.ticketing.revamping.SplashActivity
import com.valreza.ticketing.ui.UserLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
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
        waitFor("the version check") { login = next(splash); login != null }
        assertTrue(login is UserLoginActivity)
    }
}

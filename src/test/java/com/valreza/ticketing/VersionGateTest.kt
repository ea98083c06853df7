/*
 * Robolectric tests of the splash screen's version gate and banner refresh, each run against a
 * fresh CoachlineServer that start() launches and stop() shuts down after the screens close. The
 * gate tests edit the server's platform object before launching. splashAfterCountdown advances the
 * clock 5000 ms and then waits for a dialog.
 */
package com.valreza.ticketing

import coachline.server.CoachlineServer
import com.valreza.ticketing.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The splash screen's version and platform gate, and its banner refresh, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class VersionGateTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        closeScreens()
        server.stop()
    }

    private fun splashAfterCountdown(): android.app.Activity {
        val splash = launchApp()
        advance(5000)
        waitFor("a dialog") { dialogTexts() != null }
        return splash
    }

    @Test
    fun newerVersionAsksForTheUpdate() {
        // platform() returns the very object that checkVersion serves in its array, so a property
        // added here appears in the next version answer; it must be added before the launch.
        server.platform().addProperty("PlatformVersion", "183")
        val splash = splashAfterCountdown()
        assertNull(next(splash))
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.findViewById<android.view.View>(R.id.alert_bottomtext) != null)
    }

    @Test
    fun inactivePlatformShowsItsMessage() {
        server.platform().addProperty("PlatformActive", "0")
        server.platform().addProperty("platformMessage", "Closed for maintenance")
        val splash = splashAfterCountdown()
        assertNull(next(splash))
        assertTrue(dialogTexts()!!.contains("Closed for maintenance"))
    }

    @Test
    fun bannerRefreshStoresTheFullScreenBannerForTheNextStart() {
        // Null and empty both count as no stored banner.
        assertEquals("", Utils.getFullScreenBannerName() ?: "")
        launchApp()
        waitFor("the banner refresh") { Utils.getFullScreenBannerName() == "welcome" }
        assertTrue(Utils.isFullScreenBanner("welcome"))
        // getBanners prefixes a relative banner URL with the request's Host, which here gives the
        // server's base URL.
        assertEquals(server.baseUrl() + "banners/welcome.png", Utils.getFullScreenBannerUrl("welcome"))
    }
}

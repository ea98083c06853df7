package com.valreza.ticketing

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`), left out of the plain test run: the backend
 * replacement on 127.0.0.1, the app launched through its launcher intent and let run as on a device; each
 * screen it reaches is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = startServer()
        println("backend replacement at ${server.baseUrl()}")
        var screen: Activity? = launchApp()
        val seen = HashSet<String>()
        while (screen != null && seen.add(screen.javaClass.name)) {
            println("== screen ${screen.javaClass.name}")
            texts(screen).forEach { println("   $it") }
            var following: Activity? = null
            val until = System.currentTimeMillis() + 20_000
            while (following == null && System.currentTimeMillis() < until) {
                advance(200)
                Thread.sleep(20)
                following = next(screen)
            }
            if (following == null) ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("== dialog on ${screen.javaClass.simpleName}")
                visibleTexts(dialog.window!!.decorView).forEach { println("   $it") }
            }
            screen = following
        }
        server.stop()
    }
}

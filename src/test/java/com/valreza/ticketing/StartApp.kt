package com.valreza.ticketing

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`), left out of the plain test run: the backend
 * replacement on 127.0.0.1, the app launched through its launcher intent and let run as on a device; each
 * screen it reaches is printed with the texts it shows. With -Drobolectric.graphicsMode=NATIVE (where the machine has
 * Robolectric's native runtime: x86_64 here) each screen is also drawn to target/screens/<screen>.png.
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
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") picture(screen)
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

    private fun picture(screen: Activity) {
        val view = screen.window.decorView
        val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = java.io.File("target/screens/${screen.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: $file)")
    }
}

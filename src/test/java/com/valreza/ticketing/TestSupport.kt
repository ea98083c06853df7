package com.valreza.ticketing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import coachline.server.CoachlineServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend replacement, started in-process on a free port, with the app pointed at it by the setting. */
fun startServer(): CoachlineServer {
    val server = CoachlineServer(0)
    server.start()
    System.setProperty("coachline.server", server.baseUrl())
    return server
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lets background threads (Volley, OkHttp) finish while the main looper runs their callbacks. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        Thread.sleep(20)
        idleMain()
    }
}

/** Moves the main looper's clock on, as time passes on a device. */
fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return launch(intent)
}

@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity {
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    idleMain()
    return activity
}

/** The activity that [from] started last, started for real; null when it started none. */
fun next(from: Activity): Activity? {
    val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    return launch(intent)
}

/** The texts a user sees on the screen. */
fun visibleTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val out = ArrayList<String>()
    if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(visibleTexts(view.getChildAt(i)))
    return out
}

fun texts(activity: Activity) = visibleTexts(activity.window.decorView)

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

private var hostReadyFor: android.app.Application? = null

/** What a device does before any screen: the content provider from Picasso's own manifest. */
private fun readyHost() {
    if (hostReadyFor === RuntimeEnvironment.getApplication()) return
    Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.valreza.ticketing.com.squareup.picasso")
    hostReadyFor = RuntimeEnvironment.getApplication()
}

@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity {
    readyHost()
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    val controller = Robolectric.buildActivity(cls, intent)
    screens.add(controller)
    val activity = controller.setup().get()
    idleMain()
    return activity
}

private val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

private fun clearAnimations(view: View) {
    view.clearAnimation()
    if (view is ViewGroup) for (i in 0 until view.childCount) clearAnimations(view.getChildAt(i))
}

/** Ends the screens a test started, so no animation of theirs runs on into the next test. */
fun closeScreens() {
    screens.forEach { runCatching { clearAnimations(it.get().window.decorView); it.pause().stop().destroy() } }
    screens.clear()
}

/** Pauses and resumes [screen], as when a screen above it closes. */
fun reshow(screen: Activity) { screens.first { it.get() === screen }.pause().resume().postResume(); idleMain() }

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

/** The texts of the dialog shown last, or null when none is showing. */
fun dialogTexts(): List<String>? =
    org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { visibleTexts(it.window!!.decorView) }

val app: android.app.Application get() = RuntimeEnvironment.getApplication()

fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

fun click(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); idleMain() }

fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

/** Presses the confirm button of the SweetAlert dialog shown last. */
fun confirmSweetAlert() {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
    idleMain()
}

/** Waits until [from] starts another screen, and starts it. */
fun waitNext(from: Activity): Activity {
    var screen: Activity? = null
    waitFor("the next screen after ${from.javaClass.simpleName}") { screen = next(from); screen != null }
    return screen!!
}

/** Logs in through the login screen, as a user does, and returns the screen it opens (home). */
fun logIn(phone: String = "03001234567", password: String = "pass1234"): Activity {
    val login = launch(Intent(app, com.valreza.ticketing.ui.UserLoginActivity::class.java))
    type(login, R.id.edtPhoneNo, phone)
    type(login, R.id.edtUserPassword, password)
    click(login, R.id.btnLogin)
    return waitNext(login)
}

/*
 * Robolectric tests that log in against a CoachlineServer and then drive the home menu, profile,
 * password and name editors, notification switches and family-member list by clicking and typing
 * into the app's views. Each test gets its server in start and stops it in stop. Results are
 * checked on three sides: the views, the user stored in shared preferences through Utils, and the
 * server's record of that user. Replies arrive later than the clicks that cause them, so results
 * are awaited with waitFor.
 */
package com.valreza.ticketing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import coachline.server.CoachlineServer
import com.valreza.ticketing.fragment.SettingFragment
import com.valreza.ticketing.revamping.NewHomeScreen
import com.valreza.ticketing.revamping.NotificationSettingsActivity
import com.valreza.ticketing.sheets.DependantClickOptionSheet
import com.valreza.ticketing.ui.ChangePasswordActivity
import com.valreza.ticketing.ui.DependantsActivity
import com.valreza.ticketing.ui.NewActivity
import com.valreza.ticketing.ui.RefundOptions
import com.valreza.ticketing.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen, the profile, notification settings and family members of a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: CoachlineServer

    @Before
    fun start() { server = startServer() }

    @After
    fun stop() {
        // Screens are closed while the server is still running, so none is left open against a
        // stopped server.
        closeScreens()
        server.stop()
    }

    private fun home() = logIn()

    @Test
    fun homeShowsTheMenuLoadsTheSettingsAndOpensRefundStatus() {
        val home = home()
        assertTrue(home is NewHomeScreen)
        // The settings arrive after login, so the count of seven is awaited. The first two ids, 1
        // then 6, show that the list is not in ascending id order.
        waitFor("the settings") { AppController.appSettings?.size == 7 }
        assertEquals(listOf(1, 6), AppController.appSettings!!.take(2).map { it.settingId })
        val menu = home.findViewById<RecyclerView>(R.id.rvMenu)
        assertEquals(12, menu.adapter!!.itemCount)
        // Only the laid-out children of the menu are searched, not all twelve items, so the Refund
        // Status row must be among those on screen.
        val refundStatus = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { v -> visibleTexts(v).contains("Refund Status") }
        refundStatus.findViewById<View>(R.id.two_line_item).performClick()
        assertTrue(next(home) is RefundOptions)
    }

    @Test
    fun profileShowsTheUserAndSavesIt() {
        val home = home() as AppCompatActivity
        // The stored name holds "%20", yet the profile is expected to show "Ali Raza", so the
        // screen decodes the percent-encoded name before showing it.
        Utils.SAVE_USER_TO_SHAREDPREFS(app, Utils.GET_USER_FROM_SHARED_PREFS(app).apply { set_User_Name("Ali%20Raza") })
        click(home, R.id.btnProfile)
        val profile = home.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        val view = profile.requireView()
        assertEquals("Ali Raza", view.findViewById<TextView>(R.id.firstNameOfUser).text.toString())
        assertEquals("03001234567", view.findViewById<TextView>(R.id.mobileNo).text.toString())
        view.findViewById<View>(R.id.mobileLl).performClick()
        // Tapping the mobile row opens an editor screen. After that save, the server keeps the
        // user under the new number, which is why later lookups use 03009998877.
        val editor = next(home)!!
        type(editor, R.id.edtValue, "03009998877")
        click(editor, R.id.btnSave)
        waitFor("the new number") { editor.isFinishing }
        reshow(home)
        // An empty name is refused with the enter_name message.
        view.findViewById<TextView>(R.id.firstNameOfUser).text = ""
        view.findViewById<View>(R.id.saveProfile).performClick()
        assertEquals(app.getString(R.string.enter_name), lastToast())
        view.findViewById<TextView>(R.id.firstNameOfUser).text = "Ali Hassan"
        view.findViewById<TextView>(R.id.emailNo).text = "ali@example.org"
        view.findViewById<View>(R.id.saveProfile).performClick()
        // The email is awaited in the stored user because the save finishes only when the reply
        // comes back.
        waitFor("the saved profile") { Utils.GET_USER_FROM_SHARED_PREFS(app).get_User_Email() == "ali@example.org" }
        assertEquals("Ali Hassan", server.user("03009998877").name)

        // Leaving before the reply arrives: the reply still updates the stored user.
        view.findViewById<TextView>(R.id.firstNameOfUser).text = "Ali Raza"
        view.findViewById<View>(R.id.saveProfile).performClick()
        closeScreens()
        waitFor("the profile saved after leaving") { Utils.GET_USER_FROM_SHARED_PREFS(app).get_User_Name() == "Ali Raza" }
    }

    @Test
    fun passwordAndNameEditorsUpdateTheStoredUser() {
        home()
        // The screen is launched directly, since only a logged-in user is needed. The new password
        // must reach both the stored user and the server.
        val change = launch(Intent(app, ChangePasswordActivity::class.java))
        type(change, R.id.edtOldPassword, "pass1234")
        type(change, R.id.edtNewPassword, "newpass99")
        click(change, R.id.btnChangePassword)
        waitFor("the new password") { Utils.GET_USER_FROM_SHARED_PREFS(app).getPassword() == "newpass99" }
        assertEquals("newpass99", server.user("03001234567").password)

        // The "title" and "flg" extras make the generic editor act on the user name, which is
        // checked in the stored user.
        val editor = launch(Intent(app, NewActivity::class.java).putExtra("title", "Update User Name").putExtra("flg", true))
        type(editor, R.id.edtValue, "Sana Ali")
        click(editor, R.id.btnSave)
        waitFor("the new name") { Utils.GET_USER_FROM_SHARED_PREFS(app).get_User_Name() == "Sana Ali" }
    }

    @Test
    fun notificationSwitchesStoreTheirFlagsWithTheAllRules() {
        val home = home()
        click(home, R.id.btnNotificationSettings)
        val settings = next(home)!!
        assertTrue(settings is NotificationSettingsActivity)
        fun switch(id: Int) = settings.findViewById<CompoundButton>(id)
        switch(R.id.swAllNotification).isChecked = false
        assertFalse(Utils.getAllNotificationSetting(app))
        switch(R.id.swAllNotification).isChecked = true
        assertTrue(Utils.getBusNotificationSetting(app) && Utils.getTimeNotificationSetting(app) && Utils.getPushNotificationSetting(app))
        switch(R.id.swBusNotification).isChecked = false
        switch(R.id.swTimeNotification).isChecked = false
        assertTrue(Utils.getAllNotificationSetting(app))
        switch(R.id.swPushNotification).isChecked = false
        assertFalse(Utils.getAllNotificationSetting(app))
        assertFalse(switch(R.id.swAllNotification).isChecked)
    }

    @Test
    fun familyMembersAreListedAddedEditedAndDeleted() {
        val home = home()
        click(home, R.id.btnFamilyMembers)
        val family = next(home) as DependantsActivity
        val list = family.findViewById<RecyclerView>(R.id.rvList)
        // The server starts with one family member for this user.
        waitFor("the list") { list.adapter?.itemCount == 1 }

        click(family, R.id.btnAdd)
        val sheet = family.supportFragmentManager.findFragmentByTag("ShowAddDependentSheet") as DialogFragment
        val form = sheet.requireDialog()
        // Saving the empty form adds nothing, so the server still holds one member.
        form.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(1, server.user("03001234567").dependants.size)
        form.findViewById<TextView>(R.id.edtName).text = "Hina"
        form.findViewById<TextView>(R.id.edtAge).text = "12"
        form.findViewById<View>(R.id.btnSave).performClick()
        waitFor("the new member") { list.adapter?.itemCount == 2 }
        // The new member is also kept in local storage, which then holds two.
        assertEquals(2, Utils.getLocalDependants(app).userDependants!!.size)

        // Opens a row's option sheet and presses one of its buttons. idleMain is called after each
        // click so the sheet exists before it is looked up by tag.
        fun option(position: Int, button: Int) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnShowOption).performClick()
            idleMain()
            val options = family.supportFragmentManager.findFragmentByTag(DependantClickOptionSheet.TAG) as DialogFragment
            options.requireDialog().findViewById<View>(button).performClick()
            idleMain()
        }
        option(1, R.id.btnEditNow)
        // Editing reuses the add form under the same tag.
        val edit = (family.supportFragmentManager.findFragmentByTag("ShowAddDependentSheet") as DialogFragment).requireDialog()
        edit.findViewById<TextView>(R.id.edtName).text = "Hina Ali"
        edit.findViewById<View>(R.id.btnSave).performClick()
        waitFor("the edit") { server.user("03001234567").dependants.any { it.name == "Hina Ali" } }
        // Deleting that row brings both the list and the server back to one member.
        option(1, R.id.btnDeleteNow)
        waitFor("the deletion") { list.adapter?.itemCount == 1 }
        assertEquals(1, server.user("03001234567").dependants.size)
    }
}

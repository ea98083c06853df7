/*
 * Shows four notification switches (all, bus, time, push) whose states are stored and read through
 * Utils, so they persist between visits. On Android 13 and later, if notifications are disabled,
 * it resets all four stored flags to false and asks for POST_NOTIFICATIONS through the Permissions
 * library. If that is denied, a dialog offers the app's system settings page or closes the screen.
 * onCreate must clear the flags before initializeUI reads them. Each switch listener then writes
 * its flag, and the child listeners call checkAllButtonState to keep the "all" switch consistent
 * with the three others.
 */
package com.valreza.ticketing.revamping

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.NotificationSettingsActivityBinding
import com.valreza.ticketing.utils.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

class NotificationSettingsActivity : AppCompatActivity() {
    private lateinit var binding: NotificationSettingsActivityBinding
    var busNotificationSetting: Boolean = false
    var timeNotificationSetting: Boolean = false
    var pushNotificationSetting: Boolean = false
    var allNotificationSetting: Boolean = false

    private val locationPermissionRequestCode = 1003
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationSettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Routes through onBackPressed so the header button gets the same slide-out animation as
        // the system back key.
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // Without notification permission every notification setting is switched off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // These writes happen before initializeUI at the end of onCreate, so the switches
                // render off even while the permission prompt is still pending.
                Utils.setAllNotificationSetting(this, false)
                Utils.setBusNotificationSetting(this, false)
                Utils.setTimeNotificationSetting(this, false)
                Utils.setPushNotificationSetting(this, false)
                // The permission check does not block: initializeUI still runs right after it,
                // whatever the user answers.
                showPermissionDialog()
            }
        }
        initializeUI()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initializeUI() {
        allNotificationSetting = Utils.getAllNotificationSetting(this)
        busNotificationSetting = Utils.getBusNotificationSetting(this)
        timeNotificationSetting = Utils.getTimeNotificationSetting(this)
        pushNotificationSetting = Utils.getPushNotificationSetting(this)
        // The switches get their stored state before any listener is attached, so the initial
        // values do not trigger any writes.
        binding.swAllNotification.isChecked = allNotificationSetting
        binding.swBusNotification.isChecked = busNotificationSetting
        binding.swTimeNotification.isChecked = timeNotificationSetting
        binding.swPushNotification.isChecked = pushNotificationSetting

        // Checking "all" writes all four flags as true and ticks the three child switches. Each
        // child that changes fires its own listener, which writes its flag again and runs
        // checkAllButtonState. That leaves "all" on because a child is now on. Unchecking "all"
        // clears only its own flag, and the child switches keep their state.
        binding.swAllNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                Utils.setAllNotificationSetting(this, true)
                Utils.setBusNotificationSetting(this, true)
                Utils.setTimeNotificationSetting(this, true)
                Utils.setPushNotificationSetting(this, true)
                binding.swBusNotification.isChecked = true
                binding.swTimeNotification.isChecked = true
                binding.swPushNotification.isChecked = true
            } else {
                Utils.setAllNotificationSetting(this, false)
            }

        }
        binding.swBusNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                Utils.setBusNotificationSetting(this, true)
            } else {
                Utils.setBusNotificationSetting(this, false)
            }
            // Example: with bus and time already off and "all" on, turning push off makes all
            // three children false, so checkAllButtonState switches "all" off.
            checkAllButtonState()
        }
        binding.swTimeNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                Utils.setTimeNotificationSetting(this, true)
            } else {
                Utils.setTimeNotificationSetting(this, false)
            }
            checkAllButtonState()
        }

        binding.swPushNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                Utils.setPushNotificationSetting(this, true)
            } else {
                Utils.setPushNotificationSetting(this, false)
            }
            checkAllButtonState()
        }
    }

    // Turns the "all" switch off once every single notification type is off
    fun checkAllButtonState() {
        // Reads again from storage rather than trusting the fields, because the listeners write
        // through Utils without updating these fields.
        allNotificationSetting = Utils.getAllNotificationSetting(this)
        busNotificationSetting = Utils.getBusNotificationSetting(this)
        timeNotificationSetting = Utils.getTimeNotificationSetting(this)
        pushNotificationSetting = Utils.getPushNotificationSetting(this)

        if (!busNotificationSetting && !timeNotificationSetting && !pushNotificationSetting && allNotificationSetting) {
            allNotificationSetting = false
            Utils.setAllNotificationSetting(this, false)
            // Unchecking the switch fires its listener's else branch, which writes the same false
            // flag once more.
            binding.swAllNotification.isChecked = false
        }
    }


    private fun addQuery() {
        Toast.makeText(this@NotificationSettingsActivity, "Send Now", Toast.LENGTH_LONG).show()
    }


    private fun showPermissionDialog() {
        // The request is made only on TIRAMISU and later, where POST_NOTIFICATIONS is a runtime
        // permission. On older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissions = arrayOf<String>(
                    Manifest.permission.POST_NOTIFICATIONS
                )
                val options: Permissions.Options = Permissions.Options()
                    .setRationaleDialogTitle("Notification Permission Required")
                    .setSettingsDialogTitle("Notification Permission Required")
                Permissions.check(this,
                    permissions,
                    "Please provide notification permission to send you different type of notifications.",
                    options,
                    object : PermissionHandler() {
                        // Only a denial leads anywhere. After a grant the stored flags stay false
                        // until the user turns the switches on.
                        override fun onDenied(
                            context: Context,
                            deniedPermissions: ArrayList<String>
                        ) {
                            showSettingDialog()
                        }

                        override fun onGranted() {}
                    })
            }
        }
    }

    /**
     * "Settings" opens this app's system details page, built from a package: URI. "Cancel"
     * finishes the activity. The dialog can also be dismissed because it is cancelable.
     */
    private fun showSettingDialog() {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Material3).setTitle("Notification Permission")
            .setCancelable(true)
            .setMessage("Notification permission is required, Please allow notification permission from setting")
            .setPositiveButton(
                "Settings"
            ) { dialog, which ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.parse("package:" + this.packageName))
                startActivity(intent)
                showSettingDialog()
            }.setNegativeButton(
                "Cancel"
            ) { dialog, which -> finish() }.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1003 is matched: it reads the first grant result when present and
        // returns. Any other code simply ends after super.
        when (requestCode) {
            locationPermissionRequestCode -> {
                if (grantResults.isNotEmpty()) {
                    val grantResult = grantResults[0]
                }
                return
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Called after finish, so the push_right animations apply to this activity's exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }
}

/*
 * Backs a RecyclerView menu in which each row shows an Item's title and image, and a tap routes on
 * the exact title text to a screen, a dialog or a toast. Apply_Operation first reads the stored
 * user. An active user gets the full menu, while a stored non-active user and a missing user get a
 * short set of guest entries. Many entries are gated by the shared AppController.appSettings list,
 * read at fixed indexes; when the gate is closed, that entry's settingMessage is shown instead.
 * The context is cast to ItemClickListener, Activity and AppCompatActivity, so it must be an
 * AppCompatActivity that implements ItemClickListener.
 */
package com.valreza.ticketing.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.interfaces.ItemClickListener
import com.valreza.ticketing.model.Item
import com.valreza.ticketing.sheets.ShowRefundTermConditionSheets
import com.valreza.ticketing.ui.Buy_Pre_Book_Seat_Activity
import com.valreza.ticketing.ui.CargoActivity
import com.valreza.ticketing.ui.HistoryActivity
import com.valreza.ticketing.ui.Initial_Refunds_Activity
import com.valreza.ticketing.ui.NewComplainActivity
import com.valreza.ticketing.ui.PaymentOptionActivity
import com.valreza.ticketing.ui.PurchasedTicketsActivity
import com.valreza.ticketing.ui.SelectDepartureArrivalActivity
import com.valreza.ticketing.ui.Upcoming_Booking_Activity
import com.valreza.ticketing.ui.WalletActivity
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import libs.mjn.prettydialog.PrettyDialog

import me.drakeet.materialdialog.MaterialDialog

/**
 * Takes the hosting context and the menu rows; the given list reference is stored directly in
 * items by init.
 */
class Show_Main_List_Adapter2(private val context: Context, item: ArrayList<Item>?) : RecyclerView.Adapter<Show_Main_List_Adapter2.ViewHolder>() {
    /**
     * Only the "Refund Status" entry goes through this listener, letting the host decide what that
     * tap does.
     */
    private var mListener: ItemClickListener?
    var items: ArrayList<Item>? = ArrayList()

    var newColor: Int = 0


    /**
     * The cast throws ClassCastException if the context does not implement ItemClickListener, so
     * construction fails early for a wrong host. items may end up null here, but getItemCount and
     * onBindViewHolder both use !!, so it must be non-null before the RecyclerView counts or binds
     * rows.
     */
    init {
        this.mListener = context as ItemClickListener
        this.items = item
        newColor = ContextCompat.getColor(context, R.color.white_color)
    }

    /**
     * Holds the three row views found once per inflated row, so rebinding a recycled row does not
     * search the layout again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView
        val imageView: ImageView
        val relativeLayout: RelativeLayout

        init {
            // The whole row container is the tap target, not just the text or the image.
            relativeLayout = itemView.findViewById(R.id.two_line_item)
            textView = itemView.findViewById(R.id.txtGrid)
            imageView = itemView.findViewById(R.id.imgGrid)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.main_category_row3, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title is both the visible label and the routing key in Apply_Operation, so changing
        // a title's text changes which branch a tap takes.
        val cat = items!![position].title
        holder.textView.text = cat
        val imageView = holder.imageView
        // Item.image is used as a drawable resource id.
        imageView.setImageResource(items!![position].image)

        // The listener captures the position passed to this bind, and each rebind replaces the
        // previous listener.
        holder.relativeLayout.setOnClickListener { Apply_Operation(position) }
    }

    /**
     * Picks an action for the tapped row in three layers: whether a user is stored, whether that
     * user's active field equals "Active", and then the row title. A title with no matching branch
     * does nothing. In the active branch, "Refund Status" only forwards the position to
     * mListener.onItemClick.
     */
    private fun Apply_Operation(position: Int) {
        val activity = context as Activity
        val user = Utils.GET_USER_FROM_SHARED_PREFS(context)
        if (user != null) {
            // This shared flag is reset on every tap by a stored user, before any branch runs.
            Utils._IS_PAY_CLICK = false
            // Plain string equality, so any other value, including a different letter case, falls
            // into the guest-style branch below.
            if (user.active == "Active")
                when (items!![position].title) {
                    "Book Seats" -> if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                        // Book Seats needs a connection before the settings are read. A null
                        // settings list gives a "Please Wait..." toast, and an empty list makes
                        // the tap do nothing, because the size check has no else branch.
                        if (AppController.appSettings != null) {
                            if (AppController.appSettings.size > 0) {
                                // The gate is open only when entry 0 has settingId 1 and
                                // settingValue 1.
                                if (AppController.appSettings[0].settingId == 1 && AppController.appSettings[0].settingValue == 1) {
                                    if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                                        val intent = Intent(context, SelectDepartureArrivalActivity::class.java)
                                        intent.putExtra("value", 0)
                                        intent.putExtra("guest", 1)
                                        // The same destination screen is used by "Buy Tickets",
                                        // which sends "buy" instead of "book", so this extra tells
                                        // the screen which flow it is in.
                                        intent.putExtra("bookseat", "book")
                                        context.startActivity(intent)
                                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                    } else {
                                        Toasty.error(context, "Please check your internet connection and try again.").show()
                                    }
                                } else {
                                    // With the gate closed, an empty Config.BK_MSG gives a fixed
                                    // error toast; otherwise a dialog shows entry 0's
                                    // settingMessage, and its OK button only dismisses it.
                                    if (TextUtils.isEmpty(Config.BK_MSG)) {
                                        Toasty.error(context, "Sorry!!! . For time being booking is not available.").show()
                                    } else {
                                        val booking_message = AppController.appSettings[0].settingMessage
                                        val dialog = MaterialDialog(context)
                                        dialog.setTitle("Alert.")
                                        dialog.setMessage(booking_message)
                                        dialog.setPositiveButton(context.resources.getString(R.string.ok)) { dialog.dismiss() }
                                        dialog.show()
                                    }
                                }
                            }
                        } else Toasty.info(context, "Please Wait...").show()
                    } else {
                        Toasty.error(context, "Please check your internet connection and try again.").show()
                    }
                    "Buy Tickets" -> if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                        if (AppController.appSettings != null) {
                            if (AppController.appSettings.size > 0) {
                                // For example, with entry 1 as settingId 6 and settingValue 1 and
                                // a connection present, the screen opens with value 0, guest 1 and
                                // bookseat "buy". If either number differs, entry 1's
                                // settingMessage is shown in an alert dialog.
                                if (AppController.appSettings[1].settingId == 6 && AppController.appSettings[1].settingValue == 1) {
                                    val intent = Intent(context, SelectDepartureArrivalActivity::class.java)
                                    intent.putExtra("value", 0)
                                    intent.putExtra("guest", 1)
                                    intent.putExtra("bookseat", "buy")
                                    context.startActivity(intent)
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                } else {
                                    val booking_message = AppController.appSettings[1].settingMessage
                                    val dialog = MaterialDialog(context)
                                    dialog.setTitle("Alert.")
                                    dialog.setMessage(booking_message)
                                    dialog.setPositiveButton(context.resources.getString(R.string.ok)) { dialog.dismiss() }
                                    dialog.show()
                                }
                            }
                        } else Toasty.info(context, "Please Wait...").show()
                    } else {
                        Toasty.error(context, "Please check your internet connection and try again.").show()
                    }
                    "My Bookings" -> if (AppController.appSettings != null) {
                        if (AppController.appSettings.size > 0) {
                            // My Bookings checks no connection, only entry 6, which needs
                            // settingId 16 and settingValue 1.
                            if (AppController.appSettings[6].settingId == 16 && AppController.appSettings[6].settingValue == 1) {
                                val intent = Intent(context, Upcoming_Booking_Activity::class.java)
                                // Tells the bookings screen it was opened from this menu.
                                intent.putExtra("isFromMain", true)
                                context.startActivity(intent)
                                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                            } else {
                                val booking_message = AppController.appSettings[6].settingMessage
                                val dialog = MaterialDialog(context)
                                dialog.setTitle("Alert.")
                                dialog.setMessage(booking_message)
                                dialog.setPositiveButton(context.resources.getString(R.string.ok)) { dialog.dismiss() }
                                dialog.show()
                            }
                        }
                    } else Toasty.info(context, "Please Wait...").show()
                    "Daewoo Fastex", "Fastex Tracking" -> try {
                        // Both cargo titles share this branch. Any exception thrown while reading
                        // entry 3 or starting the screen is caught and shown as a "Please Wait"
                        // toast. A null settings list or an empty one makes the tap do nothing.
                        if (AppController.appSettings != null) {
                            if (AppController.appSettings.size > 0) {
                                if (AppController.appSettings[3].settingId == 10 && AppController.appSettings[3].settingValue == 1) {
                                    val intent = Intent(context, CargoActivity::class.java)
                                    context.startActivity(intent)
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                } else {
                                    val booking_message = AppController.appSettings[3].settingMessage
                                    val dialog = MaterialDialog(context)
                                    dialog.setTitle("Alert.")
                                    dialog.setMessage(booking_message)
                                    dialog.setPositiveButton(context.resources.getString(R.string.ok)) { dialog.dismiss() }
                                    dialog.show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.message
                        Toasty.info(context, "Please Wait").show()
                    }
                    "Wallet (Miles)", "Wallet ( PKR )" -> {
                        // Both wallet titles open the same screen, with no connection or settings
                        // check.
                        val intent = Intent(context, WalletActivity::class.java)
                        context.startActivity(intent)
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                    "Payment Options" -> {
                        val intent = Intent(context, PaymentOptionActivity::class.java)
                        context.startActivity(intent)
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                    "Complain", "Complaint" -> {
                        val intent = Intent(context, NewComplainActivity::class.java)
                        context.startActivity(intent)
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                    "Buy Pre-Booked" ->
                        if (AppController.appSettings != null) {
                            if (AppController.appSettings.size > 0) {
                                // Entry 5 needs settingId 14 and settingValue 1. The connection is
                                // checked only after this gate is open, so a closed gate shows its
                                // dialog even when offline.
                                if (AppController.appSettings[5].settingId == 14 && AppController.appSettings[5].settingValue == 1) {
                                    //Open Advanced Booking
                                    if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                                        val intent = Intent(context, Buy_Pre_Book_Seat_Activity::class.java)
                                        intent.putExtra("value", 0)
                                        intent.putExtra("guest", 1)
                                        context.startActivity(intent)
                                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                    } else {
                                        Toasty.error(context, "Please check your internet connection and try again.").show()
                                    }
                                } else {
                                    val booking_message = AppController.appSettings[5].settingMessage
                                    val dialog = MaterialDialog(context)
                                    dialog.setTitle("Alert.")
                                    dialog.setMessage(booking_message)
                                    dialog.setPositiveButton(context.resources.getString(R.string.ok)) { dialog.dismiss() }
                                    dialog.show()
                                }
                            }
                        } else Toasty.info(context, "Please Wait...").show()
                    "My Tickets" -> {
                        val intent = Intent(context, PurchasedTicketsActivity::class.java)
                        // My Tickets is the only entry here that sends value 1 rather than 0.
                        intent.putExtra("value", 1)
                        intent.putExtra("guest", 1)
                        context.startActivity(intent)
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                    "Traveling History" -> if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                        // Traveling History checks only the connection, not the settings list.
                        val hitoryIntent = Intent(context, HistoryActivity::class.java)
                        context.startActivity(hitoryIntent)
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    } else {
                        Toasty.error(context, "Please check your internet connection and try again.").show()
                    }
                    "Refund" -> {
                        // Opens the refund choice dialog instead of a screen.
                        refundDialog()
                    }
                    "Refund Status" ->
                        mListener?.onItemClick(position)
                }
            else run {
                // This branch handles a stored user whose status is not "Active". It offers only
                // the guest titles, and none of its screens use the slide transition. My Bookings
                // and My Tickets show only the guest-login error toast.
                when (items!![position].title) {
                    "Book-Buy Seats" -> if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                        // Unlike the active-user entries, this sends no guest or bookseat extra.
                        val intent = Intent(context, SelectDepartureArrivalActivity::class.java)
                        intent.putExtra("value", 0)
                        context.startActivity(intent)
                    } else {
                        Toasty.error(context, "Please check your internet connection and try again.").show()
                    }
                    "Buy Pre-Booked Seats" -> if (AppController.appSettings != null) {
                        if (AppController.appSettings.size > 0) {
                            // Uses the same entry 5 gate as the active user's "Buy Pre-Booked",
                            // but the guest title differs and the screen gets guest 2 instead of
                            // 1.
                            if (AppController.appSettings[5].settingId == 14 && AppController.appSettings[5].settingValue == 1) {
                                if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                                    val intent = Intent(context, Buy_Pre_Book_Seat_Activity::class.java)
                                    intent.putExtra("value", 0)
                                    intent.putExtra("guest", 2)
                                    context.startActivity(intent)
                                } else {
                                    Toasty.error(context, "Please check your internet connection and try again.").show()
                                }
                            } else {
                                // When the gate is closed here, the message is a short toast
                                // rather than the alert dialog used for active users.
                                val failure_message = AppController.appSettings[5].settingMessage
                                Toasty.info(context, failure_message).show()
                            }
                        }
                    }
                    "My Bookings" -> Utils.TOAST_ERROR_RESPONSE(context, "" + context.resources.getString(R.string.guest_user_login))
                    "My Tickets" -> Utils.TOAST_ERROR_RESPONSE(context, "" + context.resources.getString(R.string.guest_user_login))
                }
            }
        } else {
            // No stored user: the same guest titles apply, but "Buy Pre-Booked Seats" checks only
            // the connection and skips the settings gate.
            when (items!![position].title) {
                "Book-Buy Seats" ->
                    if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                        val intent = Intent(context, SelectDepartureArrivalActivity::class.java)
                        intent.putExtra("value", 0)
                        context.startActivity(intent)

                    } else {
                        Toasty.error(context, "Please check your internet connection and try again.").show()
                    }

                "Buy Pre-Booked Seats" -> if (Utils.DETECT_INTERNET_CONNECTION(context)) {
                    val intent = Intent(context, Buy_Pre_Book_Seat_Activity::class.java)
                    intent.putExtra("value", 0)
                    intent.putExtra("guest", 2)
                    context.startActivity(intent)
                } else {
                    Toasty.error(context, "Please check your internet connection and try again.").show()
                }
                "My Bookings" -> Utils.TOAST_ERROR_RESPONSE(context, "" + context.resources.getString(R.string.guest_user_login))
                "My Tickets" -> Utils.TOAST_ERROR_RESPONSE(context, "" + context.resources.getString(R.string.guest_user_login))
            }
        }
    }

    /**
     * Builds the refund choice dialog from R.layout.dialog and wires its four controls. Both
     * search buttons dismiss the dialog and open the same refund screen, differing only in the
     * "flage" extra. The terms link opens a bottom sheet on top of the dialog, and the close icon
     * only dismisses it.
     */
    private fun refundDialog() {
        val builder = AlertDialog.Builder(context)
        // This cast needs the context to be an AppCompatActivity; a plain Activity throws
        // ClassCastException here.
        val inflater = (context as AppCompatActivity).layoutInflater
        val dailogview = inflater.inflate(R.layout.dialog, null)
        builder.setView(dailogview)
        val dialog = builder.create()
        // The window exists once create() has run, and a transparent background lets the layout's
        // own background define the dialog's look.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        val noByBookingNo = dailogview.findViewById<Button>(R.id.bookingno)
        val btnCloseDialog = dailogview.findViewById<AppCompatImageView>(R.id.btnCloseDialog)
        // Searching by booking number opens Initial_Refunds_Activity with "flage" true. The
        // dialog is dismissed first so it does not remain behind the new screen.
        noByBookingNo.setOnClickListener {
            dialog.dismiss()
            val refund = Intent(context, Initial_Refunds_Activity::class.java)
            refund.putExtra("flage", true)
            context.startActivity(refund)
        }
        val noByMobileNo = dailogview.findViewById<Button>(R.id.mobileno)
        val btnViewTermsConditions = dailogview.findViewById<TextView>(R.id.btnViewTermsConditions)
        // Searching by mobile number sends "flage" false, the counterpart of the booking-number
        // button.
        noByMobileNo.setOnClickListener {
            dialog.dismiss()
            val refund = Intent(context, Initial_Refunds_Activity::class.java)
            refund.putExtra("flage", false)
            context.startActivity(refund)
        }
        // The dialog is not dismissed here, so it is still open when the sheet closes.
        btnViewTermsConditions.setOnClickListener {
            val modalSheet = ShowRefundTermConditionSheets()
            modalSheet.show((context as AppCompatActivity).supportFragmentManager, "ShowTermConditionSheets")
        }

        // Dismisses without starting anything, leaving the user on the menu.
        btnCloseDialog.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Sets the row count; items must be non-null, or the !! throws NullPointerException.
     */
    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Shows a non-cancelable dialog offering to open another app's store page. The title greets
     * the stored user by name, or uses "Dear customer," when no user is stored. It uses the
     * colors, icon and asset font set below.
     */
    private fun ShowInstallAppMessage(message: String) {
        var custmorName: String
        val user = Utils.GET_USER_FROM_SHARED_PREFS(context)
        if (user != null)
            custmorName = "Dear " + user.get_User_Name()
        else
            custmorName = "Dear customer,"
        val pDialog = PrettyDialog(context)
                .setTitle(custmorName)
                .setTitleColor(R.color.colorPrimary)
                .setAnimationEnabled(false)
                .setIcon(R.drawable.ic_notification)
                .setMessage(message)
                .setTypeface(Typeface.createFromAsset(context.resources.assets, "fonts/Montserrat-Light.otf"))
        // With cancel disabled, back presses and outside taps do not close it, so only the two
        // buttons act.
        pDialog.setCancelable(false)
        pDialog.addButton("Install Now", R.color.pdlg_color_white, R.color.colorPrimary
        ) {
            try {
                // Opens the store listing through a market: URI. Any failure, such as no app
                // handling that URI, is caught and ignored, and the dialog stays open.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.daewoocab")))
            } catch (ex: Exception) {
            }
        }.addButton("Cancel", R.color.pdlg_color_white, R.color.colorAccent
        ) {
            // Cancel is the only way, apart from the store button's launch, for the user to leave
            // this dialog.
            try {
                pDialog.dismiss()
            } catch (ex: Exception) {
            }
        }
        pDialog.show()
    }
}

/*
 * Shows a fixed list of booking messages in a RecyclerView, one row per message with its text, a
 * 1-based serial number and its formatted time. The list handed to the constructor becomes
 * mBookingMessages, and both getItemCount and onBindViewHolder read from it. ViewHolder looks up
 * the row's views once, so binding only assigns text.
 */
package com.valreza.ticketing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valreza.ticketing.R
import com.valreza.ticketing.model.BookingMessage

class BookingNotificationAdapter(private val context: Context, item: ArrayList<BookingMessage>?) : RecyclerView.Adapter<BookingNotificationAdapter.ViewHolder>() {

    /**
     * Starts as an empty list, but init replaces it with the constructor argument, so a null
     * argument leaves it null and getItemCount then throws.
     */
    var mBookingMessages: ArrayList<BookingMessage>? = ArrayList()
    var newColor : Int = ContextCompat.getColor(context, R.color.colorPrimary)


    init {
        mBookingMessages = item
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


        // With a null root, the layout_* attributes on the item layout's root view are not
        // applied.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.each_booking_notification_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mMessage = mBookingMessages!!.get(position)
        val mText = mMessage.mText
        val mDate = mMessage.formattedTime

        holder.txtMessage.text = mText
        // The serial follows the row position, so position 0 shows "1" and position 4 shows "5".
        holder.txtSerialNo.text = "" + (position + 1)
        holder.txtNotificationDate.text = mDate

    }


    override fun getItemCount(): Int {
        return mBookingMessages!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtNotificationDate: TextView
        val txtSerialNo: TextView
        val txtMessage: TextView
        val relativeLayout: CardView

        init {

            txtNotificationDate = itemView.findViewById(R.id.txtNotificationDate)
            txtSerialNo = itemView.findViewById(R.id.txtSerialNo)
            txtMessage = itemView.findViewById(R.id.txtMessage)
            relativeLayout = itemView.findViewById(R.id.cv_bundle)

        }
    }
}

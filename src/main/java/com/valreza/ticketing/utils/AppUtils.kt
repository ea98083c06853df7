/*
 * Keeps booking messages as a single JSON list under one preferences key. saveAndShowMessage loads
 * the list through getSavedMessages, inserts the new entry at index 0, writes the whole list back
 * and toasts the text.
 */
package com.valreza.ticketing.utils

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valreza.ticketing.model.BookingMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {
    private const val KEY_BOOKING_MESSAGES = "booking_messages"

    // Keeps the booking message (newest first) in the app's preferences and shows it.
    @JvmStatic
    fun saveAndShowMessage(ctx: Context, info: String, bookingNo: String) {
        val messages = getSavedMessages(ctx)
        // The timestamp is formatted in the device's default locale at the moment of saving.
        val time = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(Date())
        // The entry text is prefixed with the booking number.
        messages.add(0, BookingMessage("Booking No. $bookingNo: $info", time))
        Utils.getPrefs(ctx).edit().putString(KEY_BOOKING_MESSAGES, Gson().toJson(messages)).apply()
        Toast.makeText(ctx, info, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun getSavedMessages(ctx: Context): ArrayList<BookingMessage> {
        val json = Utils.getPrefs(ctx).getString(KEY_BOOKING_MESSAGES, null) ?: return ArrayList()
        // Gson returns null for empty JSON, so the fallback keeps callers from ever receiving
        // null.
        return Gson().fromJson(json, object : TypeToken<ArrayList<BookingMessage>>() {}.type) ?: ArrayList()
    }
}

/*
 * Holds one held seat with its gender, add-on quantity and price, and passes it between Android
 * components as a Parcelable. writeToParcel and createFromParcel must keep the same field order,
 * with boxAllowed sent as the int 1 or 0.
 */
package com.valreza.ticketing.model

import android.os.Parcel
import android.os.Parcelable

// One held seat; addOnQty "1" means a meal box is wanted for it
class Seat_Info(
    private val seatNo: String,
    private val seatGender: String?,
    private var addOnQty: String,
    private val addOnPrice: String,
    private val boxAllowed: Boolean
) : Parcelable {

    fun get_Seat_Number(): String = seatNo
    fun get_Gender(): String? = seatGender
    fun get_boxprice(): String = addOnPrice
    fun is_BoxAllowed(): Boolean = boxAllowed
    /**
     * Any value other than "0" or empty counts as wanted, so "2" also returns true.
     */
    fun is_Is_meal_required(): Boolean = addOnQty != "0" && addOnQty.isNotEmpty()
    fun set_Is_meal_required(required: Boolean) {
        addOnQty = if (required) "1" else "0"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(seatNo)
        dest.writeString(seatGender)
        dest.writeString(addOnQty)
        dest.writeString(addOnPrice)
        dest.writeInt(if (boxAllowed) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Seat_Info> {
        /**
         * A null string read back becomes "" for the seat number and "0" for quantity and price;
         * gender may stay null.
         */
        override fun createFromParcel(source: Parcel): Seat_Info = Seat_Info(
            source.readString() ?: "", source.readString(), source.readString() ?: "0",
            source.readString() ?: "0", source.readInt() == 1
        )

        override fun newArray(size: Int): Array<Seat_Info?> = arrayOfNulls(size)
    }
}

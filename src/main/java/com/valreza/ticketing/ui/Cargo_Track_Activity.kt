/*
 * Fills a detail screen from the lists held in Utils2: header fields from the first entry of
 * infos, one inflated row per parcel and one row per tracking activity. Nothing is fetched here,
 * so the lists must already be populated when the activity starts; an empty list shows its
 * placeholder text instead.
 */
package com.valreza.ticketing.ui

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.valreza.ticketing.Utils2
import com.valreza.ticketing.databinding.CargoTrackActivityBinding
import com.valreza.ticketing.databinding.EachCargoActivityRowBinding
import com.valreza.ticketing.databinding.EachCargoItemRowBinding

/**
 * Result of a cargo lookup, handed over by CargoActivity through Utils2: the consignment, its
 * parcels and its tracking history.
 */
class Cargo_Track_Activity : AppCompatActivity() {
    lateinit var binding: CargoTrackActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CargoTrackActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { onBackPressed() }

        // Only the first entry is shown; with none, the header keeps its layout defaults.
        if (Utils2.infos.size > 0) {
            val info = Utils2.infos[0]
            // The consignment number falls back first to the intent extra, then to "N/A".
            binding.txtConsignmentNo.text = "Consignment No: " + (info.consignmentNumber ?: intent.getStringExtra("consignment_number") ?: "N/A")
            binding.txtBookingDate.text = "Booking Date: " + (info.bookingDateTime ?: "N/A")
            binding.txtSender.text = "Sender: " + (info.senderName ?: "N/A")
            binding.txtReceiver.text = "Receiver: " + (info.receiverName ?: "N/A")
            binding.txtSource.text = "From: " + (info.sourceTerminal ?: "N/A")
            binding.txtDestination.text = "To: " + (info.arrival_terminal ?: "N/A")
            binding.txtCustomerGroup.text = "Customer Group: " + (info.customerGroup ?: "N/A")
        }

        for (item in Utils2.TrackingTableList) {
            // Passing the parent with attach false keeps its layout params, and addView then
            // attaches the row.
            val row = EachCargoItemRowBinding.inflate(layoutInflater, binding.llItems, false)
            row.txtBarcode.text = "Barcode: " + item.bar_code
            // The "" + prefix forces string concatenation, so a null part prints as "null".
            row.txtItem.text = "" + item.item_name + " (" + item.packing_name + ")"
            row.txtQuantity.text = "Qty: " + item.quantity + " " + item.unit + ", Weight: " + item.weight
            binding.llItems.addView(row.root)
        }
        binding.txtNoItems.visibility = if (Utils2.TrackingTableList.size > 0) View.GONE else View.VISIBLE

        for (activity in Utils2.ActivityTableList) {
            val row = EachCargoActivityRowBinding.inflate(layoutInflater, binding.llActivities, false)
            row.txtStatus.text = activity.activityStatus
            row.txtDateTime.text = activity.activityDateTime
            row.txtBarcode.text = "Barcode: " + activity.barcodeNo
            binding.llActivities.addView(row.root)
        }
        // Each placeholder is visible only when its list is empty.
        binding.txtNoActivities.visibility = if (Utils2.ActivityTableList.size > 0) View.GONE else View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}

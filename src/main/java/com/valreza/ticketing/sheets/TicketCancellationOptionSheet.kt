/*
 * Lets the user pick whether a ticket cancellation is refunded to a wallet or to a bank, then
 * passes that choice back to the host screen. The ticket fields given to the constructor are only
 * carried through and are never shown or changed. Tapping a row changes refundOption and the look
 * of both rows. The confirm button closes the sheet and sends the option and the ticket fields to
 * the ItemClickListener that onAttach took from the host context, so the sheet can only be
 * attached to a host that implements that interface.
 */
package com.valreza.ticketing.sheets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.core.content.ContextCompat

import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.TicketCancellationMethodsSheetLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TicketCancellationOptionSheet(val mContext: Context? = null, val ticketCode: String? = null, val ticketDate : String? = null
, val terminal : String? = null, val seat : String? = null, val ticketNo : String? = null) : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "TicketCancellationOptionSheet"
    }

    private var mListener: ItemClickListener? = null
    /**
     * Holds the chosen refund method: 1 after the wallet row is tapped, 2 after the bank row. It
     * stays 1 if the user confirms without tapping either row.
     */
    private var refundOption = 1

    lateinit var binding: TicketCancellationMethodsSheetLayoutBinding
    var d: Dialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ItemClickListener)
            mListener = context
        else
            throw RuntimeException(context.toString() + " must implement ItemClickListener")
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?): View? {

        binding = TicketCancellationMethodsSheetLayoutBinding.inflate(inflater, container, false)
        if (dialog != null) {
            // The window background is changed only when a dialog already exists at this point;
            // otherwise the step is skipped.
            dialog!!.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row's handler sets refundOption and restyles both rows. Whatever order the rows are
        // tapped in, the last row tapped is the only one highlighted and the only one with a
        // ticked checkbox.
        binding.walletRefundOption.setOnClickListener {
            refundOption = 1
            binding.walletRefundOption.setBackgroundResource(R.drawable.cancellation_method_selected_bg)
            binding.walletImg.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            binding.walletRefundCheckbox.isChecked = true
            binding.bankRefundOption.setBackgroundResource(R.drawable.cancellation_method_un_selected_bg)
            binding.bankImg.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey))
            binding.bankRefundCheckbox.isChecked = false
        }
        binding.bankRefundOption.setOnClickListener {
            refundOption = 2
            binding.bankRefundOption.setBackgroundResource(R.drawable.cancellation_method_selected_bg)
            binding.bankImg.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            binding.bankRefundCheckbox.isChecked = true
            binding.walletRefundOption.setBackgroundResource(R.drawable.cancellation_method_un_selected_bg)
            binding.walletImg.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey))
            binding.walletRefundCheckbox.isChecked = false
        }

        binding.btnConfirmSelection.setOnClickListener {
            // The sheet is dismissed before the callback runs. The listener is called only if
            // isAdded is still true after dismiss(), so no result is sent from a fragment that has
            // already been removed.
            dismiss()
            if (isAdded) {
                mListener?.refundOptionForTicketCancellationSelected(refundOption, ticketCode, ticketDate, terminal,seat,ticketNo)
            }
        }
    }

    interface ItemClickListener {
        /**
         * itemPosition receives refundOption (1 wallet, 2 bank). The other arguments are the
         * constructor values passed on unchanged, and any of them may be null.
         */
        fun refundOptionForTicketCancellationSelected(itemPosition: Int, ticketCode: String?, ticketDate: String?,terminal: String?,seat: String?,ticketNo: String?)
    }
}

/*
 * Shows a bottom sheet of top-up payment choices and reports the pick to the host through
 * ItemClickListener. onAttach requires the host context to implement that interface. Each payment
 * button sends a fixed index and then closes the sheet, while Cancel closes it without sending
 * one. Each dismissal, including the one after a pick, then calls onBottomSheetDismiss.
 */
package com.valreza.ticketing.sheets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.ShowTopUpPaymentSheetOptionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowTopUpMethodsSheet: BottomSheetDialogFragment(), View.OnClickListener {

    private var mListener: ItemClickListener? = null
    lateinit var binding: ShowTopUpPaymentSheetOptionsBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ShowTopUpPaymentSheetOptionsBinding.inflate(inflater,container,false)
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnCancel.setOnClickListener {
           dismiss()
        }
        binding.btnJazzCash.setOnClickListener {
            // The host receives only this index, 0 here and 1 for the second payment button, so
            // changing these numbers changes what the host sees.
            mListener?.onItemClick(0)
            dismiss()
        }
        binding.btnEasyPaisa.setOnClickListener {
            mListener?.onItemClick(1)
            dismiss()
        }
    }

    override fun onClick(view: View) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Showing the sheet from a host that does not implement ItemClickListener throws here
        // during attach.
        if (context is ItemClickListener) mListener = context; else throw RuntimeException(context.toString() + " must implement ItemClickListener")
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After a payment button this runs after onItemClick, because the click handler calls the
        // listener before dismiss.
        mListener?.onBottomSheetDismiss()
    }
    interface ItemClickListener {
        fun onItemClick(itemPosition: Int)
        fun onBottomSheetDismiss()
    }

    companion object {
        const val TAG="ShowTopUpMethodsSheet"
    }
}

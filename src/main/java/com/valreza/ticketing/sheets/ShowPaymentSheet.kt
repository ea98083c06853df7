/*
 * Offers payment-method choices in a bottom sheet and reports the chosen method to the host
 * activity as an index. The constructor values decide whether a discount message and info icon are
 * shown. Each method button calls onItemClick and then dismisses the sheet. Because onDismiss
 * always calls onBottomSheetDismiss, the host gets that call after every close, including the
 * close that follows a selection.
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
import com.valreza.ticketing.databinding.ShowPaymentSheetOptionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowPaymentSheet(isJazzDiscountAvailable:Boolean=false,jCashPayment:Boolean=false,jazzMessage:String="") :
    BottomSheetDialogFragment(), View.OnClickListener {
    companion object {
        const val TAG = "ShowPaymentSheet"
    }

    /**
     * The contract the host activity must implement; onAttach throws if it does not.
     */
    interface ItemClickListener {
        fun onBottomSheetDismiss()
        /**
         * Receives 0 for JazzCash, 1 for EasyPaisa and 2 for debit card.
         */
        fun onItemClick(itemPosition: Int)
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ShowPaymentSheetOptionsBinding
    private var mListener: ItemClickListener? = null
    private var jazzMessage=jazzMessage
    private var isJazzDiscountAvailable=isJazzDiscountAvailable
    private var jCashPayment=jCashPayment

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ItemClickListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ShowPaymentSheetOptionsBinding.inflate(inflater, container, false)
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            // The message and info icon appear only when both flags are true; if either is false,
            // both views are hidden and jazzMessage is not shown.
            if(isJazzDiscountAvailable && jCashPayment) {
                binding.txtJazzMessage.text = jazzMessage
                binding.txtJazzMessage.visibility = View.VISIBLE
                binding.infoImage.visibility = View.VISIBLE
            }
            else {
                binding.txtJazzMessage.visibility = View.GONE
                binding.infoImage.visibility = View.GONE
            }
        // Cancel only dismisses, so the host sees onBottomSheetDismiss without any onItemClick.
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
        binding.btnJazzCash.setOnClickListener {
            mListener?.onItemClick(0)
            dismiss()
        }
        binding.infoImage.setOnClickListener {
            // Opens the terms sheet on top of this one through the activity's fragment manager;
            // the !! throws if the fragment is no longer attached to an activity.
            ShowTermConditionSheets().show(activity?.supportFragmentManager!!, "ShowTermConditionSheets")
        }
        binding.btnEasyPaisa.setOnClickListener {
            mListener?.onItemClick(1)
            dismiss()
        }
        binding.btnDebitCard.setOnClickListener {
            mListener?.onItemClick(2)
            dismiss()
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onBottomSheetDismiss()
    }

    override fun onClick(view: View) {

    }
}

/*
 * Shows a bottom sheet with edit and delete actions for a dependant and reports the choice to the
 * hosting context. onAttach requires that context to implement ItemClickListener, so the listener
 * exists before any button can be tapped. Each button closes the sheet, then sends position 0 for
 * edit or 1 for delete. Closing the sheet in any way also calls onBottomSheetDismiss, so a button
 * tap leads to both callbacks.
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
import com.valreza.ticketing.databinding.ShowDependantClickOptionsSheetBinding
import com.valreza.ticketing.responses.Dependant
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DependantClickOptionSheet(dependant: Dependant): BottomSheetDialogFragment(), View.OnClickListener{

    companion object{
        const val TAG = "DependantClickOptionSheet"
    }

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding : ShowDependantClickOptionsSheetBinding

    private var mListener: DependantClickOptionSheet.ItemClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the Context is checked, not a parent fragment, so a host that doesn't implement the
        // interface fails here at attach time.
        mListener = if (context is ItemClickListener) {
            context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onStart() {
        super.onStart()
        // Mask is 0, so the window flags are left unchanged
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ShowDependantClickOptionsSheetBinding.inflate(inflater, container, false)

        // Set the sheet window's background
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnEditNow.setOnClickListener {
            dismiss()
            // The host reads 0 as edit.
            mListener?.onItemClick(0)
        }

        binding.btnDeleteNow.setOnClickListener {
            dismiss()
            // The host reads 1 as delete.
            mListener?.onItemClick(1)
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onBottomSheetDismiss()
    }

    interface ItemClickListener {
        fun onItemClick(itemPosition: Int)
        fun onBottomSheetDismiss()
    }

    override fun onClick(view: View) {
    }

}

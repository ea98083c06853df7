/*
 * Shows a terms-and-conditions bottom sheet whose only wired action is a button that closes it;
 * nothing is reported to the host.
 */
package com.valreza.ticketing.sheets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valreza.ticketing.databinding.ShowTermConditionOptionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowTermConditionSheets : BottomSheetDialogFragment(), View.OnClickListener {

    lateinit var binding: ShowTermConditionOptionsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is assigned here, before onViewCreated reads it, since it is lateinit.
        binding = ShowTermConditionOptionsBinding.inflate(inflater,container,false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing goes through dismiss, which ends in onDismiss; that override only calls through
        // to the default.
        binding.btnDismissDialog.setOnClickListener {
            dismiss()
        }
    }

    override fun onClick(view: View) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        const val TAG="ShowTermConditionSheets"
    }
}

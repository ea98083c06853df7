/*
 * Shows refund terms and conditions in a bottom sheet whose only action is a button that closes
 * it. It takes no input and reports nothing back to the host.
 */
package com.valreza.ticketing.sheets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valreza.ticketing.databinding.ShowRefundTermConditionOptionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowRefundTermConditionSheets() : BottomSheetDialogFragment(), View.OnClickListener {
    companion object {
        const val TAG = "ShowTermConditionSheets"
    }


    /**
     * Assigned in onCreateView, and must be set before onViewCreated wires the button.
     */
    lateinit var binding: ShowRefundTermConditionOptionsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ShowRefundTermConditionOptionsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing is the only response; nothing is returned to the caller.
        binding.btnDismissDialog.setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(view: View) {

    }
}

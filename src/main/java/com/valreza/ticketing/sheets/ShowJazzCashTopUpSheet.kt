/*
 * Shows a bottom sheet where the user enters a mobile number and a top-up amount, and hands valid
 * input to the host activity. onAttach takes the host as a TopUpSheetClickListener, so the sheet
 * can only be attached to a context that implements it. onCreateView inflates the binding, and
 * onViewCreated wires the submit button. The submit button runs the checks in a fixed order and
 * shows the first failure in the error row. Only when every check passes does it dismiss and pass
 * the amount and number to the listener.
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
import com.valreza.ticketing.databinding.JazzCashTopupSheetBinding
import com.valreza.ticketing.interfaces.TopUpSheetClickListener
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowJazzCashTopUpSheet : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Set in onAttach to the hosting context; it is the only place results leave this sheet.
     */
    private var mListener: TopUpSheetClickListener? = null
    companion object {
        const val TAG = "ShowJazzCashPaymentSheet"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TopUpSheetClickListener) {
            mListener = context
        } else {
            // Fails fast at attach time, so a wrong host crashes on show rather than silently
            // dropping the confirmed input later.
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }
    /**
     * Holds the inflated layout from onCreateView; the click handlers read it through !! and ?.
     * after the view exists.
     */
    private var dialogBinding: JazzCashTopupSheetBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialogBinding = JazzCashTopupSheetBinding.inflate(
            layoutInflater
        )
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        // Makes the window resize for the soft keyboard so the input fields and button stay
        // visible while typing.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialogBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error row starts hidden and is shown only by a failed check in the submit handler.
        dialogBinding?.llImg?.visibility = View.GONE

        // Tapping the number field clears the error and restores touch focus, undoing the
        // isFocusable = false set on each submit.
        dialogBinding?.etInput?.setOnClickListener {
            dialogBinding?.llImg?.visibility = View.GONE
            dialogBinding?.etInput?.isFocusableInTouchMode = true
        }
        dialogBinding?.btnApplyFilter?.setOnClickListener {
            val mobileNumber = dialogBinding!!.etInput.text.toString()
            val amount = dialogBinding!!.edtAmount.text.toString()
            dialogBinding!!.etInput.isFocusable = false
            // Only the first failing check is reported, in this order: empty number, short number,
            // empty amount, non-integer amount, amount below 100, no connection.
            if (StringUtils.isEmpty(mobileNumber)) {
                dialogBinding?.errorMobicash?.text = "" + resources.getString(R.string.enter_phone)
                dialogBinding?.llImg?.visibility = View.VISIBLE
            } else if(mobileNumber.length<11){
                dialogBinding?.errorMobicash?.text = "" + resources.getString(R.string.valid_phone)
                dialogBinding?.llImg?.visibility = View.VISIBLE

            } else if (StringUtils.isEmpty(amount)) {
                dialogBinding?.errorMobicash?.text = "Amount cannot be empty "
                dialogBinding?.llImg?.visibility = View.VISIBLE
            } else if(!Utils.isStringInteger(amount)){
                dialogBinding?.errorMobicash?.text = "Invalid Amount"
                dialogBinding?.llImg?.visibility = View.VISIBLE
            }
            else if(Integer.parseInt(amount)<100){
                dialogBinding?.errorMobicash?.text = getString(R.string.msg_top_up)
                dialogBinding?.llImg?.visibility = View.VISIBLE
            }
            else if (!Utils.DETECT_INTERNET_CONNECTION(requireContext())) {
                dialogBinding?.errorMobicash?.text =
                    "" + resources.getString(R.string.no_internet_connection)
                dialogBinding?.llImg?.visibility = View.VISIBLE
            } else {
                // The sheet closes before the listener is called, and the listener gets the amount
                // first and the mobile number second.
                dismiss()
                mListener?.onConfirmInputForJazzCashPayment(amount,mobileNumber)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(view: View) {

    }
}

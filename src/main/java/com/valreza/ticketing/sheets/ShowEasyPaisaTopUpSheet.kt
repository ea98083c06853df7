/*
 * Shows a bottom-sheet form that collects an account number, email address and top-up amount,
 * checks them in a fixed order, and passes valid input to the host. onAttach requires the host
 * context to implement TopUpSheetClickListener, and onCreateView inflates the binding that
 * onViewCreated wires to the pay button. Each failed check writes a message into errorMessage and
 * makes llImg visible. Only when every check passes is the sheet dismissed and the listener
 * called.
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
import com.valreza.ticketing.databinding.EasyPaisaTopupSheetBinding
import com.valreza.ticketing.interfaces.TopUpSheetClickListener
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowEasyPaisaTopUpSheet : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "ShowJazzCashPaymentSheet"
    }

    /**
     * Set in onCreateView and read by the click handlers; it is null before inflation, so every
     * access goes through safe calls.
     */
    private var easyPaisaDialogBinding: EasyPaisaTopupSheetBinding? = null
    /**
     * Taken from the attaching context in onAttach; the pay button calls it once the input passes
     * all checks.
     */
    private var mListener: TopUpSheetClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener throws, so the sheet can only
        // be shown from such a host.
        if (context is TopUpSheetClickListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement ItemClickListener"
            )
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            0
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater rather than the passed inflater; the
        // root is returned below as the sheet's content.
        easyPaisaDialogBinding = EasyPaisaTopupSheetBinding.inflate(layoutInflater)

        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the fields stay
        // reachable.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return easyPaisaDialogBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The error row starts hidden and is shown only by a failed check.
        easyPaisaDialogBinding?.llImg?.visibility = View.GONE

        // Tapping the account field hides any error already shown.
        easyPaisaDialogBinding?.edtAccountNumber?.setOnClickListener {
            easyPaisaDialogBinding?.llImg?.visibility = View.GONE
            easyPaisaDialogBinding?.edtAccountNumber?.setFocusableInTouchMode(true)
        }
        easyPaisaDialogBinding?.btnPayNow?.setOnClickListener {
            val accountNumber: String = easyPaisaDialogBinding?.edtAccountNumber?.text.toString()
            val emailAddress: String = easyPaisaDialogBinding?.edtEmail?.text.toString()
            val amount: String = easyPaisaDialogBinding?.edtAmount?.text.toString()
            // The checks run top to bottom and stop at the first failure, so only one message
            // shows at a time.
            if (StringUtils.isEmpty(accountNumber)) {
                easyPaisaDialogBinding?.errorMessage?.setText(
                    "" + resources.getString(
                        R.string.enter_phone
                    )
                )
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if (accountNumber.length != 11) {
                easyPaisaDialogBinding?.errorMessage?.setText(
                    resources.getString(R.string.valid_phone) + ". A/C No. must be in a format 034XXXXXXXX."
                )
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if (StringUtils.isEmpty(emailAddress)) {
                easyPaisaDialogBinding?.errorMessage?.setText("Enter email address.")
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if (!Utils.IS_EMAIL_VALID(emailAddress)) {
                easyPaisaDialogBinding?.errorMessage?.setText("Enter valid email address.")
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if (StringUtils.isEmpty(amount)) {
                easyPaisaDialogBinding?.errorMessage?.setText("Amount cannot be empty.")
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if ((amount.toIntOrNull() ?: 0) < 100) {
                easyPaisaDialogBinding?.errorMessage?.setText(getString(R.string.msg_top_up))
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else if (!Utils.DETECT_INTERNET_CONNECTION(requireContext())) {
                easyPaisaDialogBinding?.errorMessage?.setText(getString(R.string.no_internet_connection))
                easyPaisaDialogBinding?.llImg?.visibility = View.VISIBLE
            } else {
                // The sheet is dismissed before the listener receives the amount, account number
                // and email, in that argument order.
                dismiss()
                mListener?.onConfirmInputForEasyPaisaPayment(amount, accountNumber, emailAddress)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(view: View) {

    }


}

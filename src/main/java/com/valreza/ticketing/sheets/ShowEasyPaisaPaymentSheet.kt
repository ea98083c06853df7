/*
 * Collects a phone number and an email address in a bottom sheet for an EasyPaisa payment and
 * passes them to the host once they pass a series of checks. onAttach requires the host context to
 * implement AskPaymentSheetClickListener. onViewCreated prefills the email from the user kept in
 * shared preferences and wires the pay button. That button tests the inputs in a fixed order and
 * shows the first failure's message with the error row made visible. Only when every check passes
 * does the sheet dismiss and report both values through onConfirmInputForEasyPaisaPayment.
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
import com.valreza.ticketing.databinding.EasyPaisaPaymentSheetBinding
import com.valreza.ticketing.interfaces.AskPaymentSheetClickListener
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowEasyPaisaPaymentSheet : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "ShowJazzCashPaymentSheet"
    }

    /**
     * Set in onAttach, and it is the only route by which the entered values leave the sheet.
     */
    private var mListener: AskPaymentSheetClickListener? = null
    /**
     * Stays null until onCreateView, so every view access below goes through ?. and is skipped if
     * inflation has not happened.
     */
    private var easyPaisaDialogBinding: EasyPaisaPaymentSheetBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the listener throws, so a host must
        // implement it before it shows this sheet.
        if (context is AskPaymentSheetClickListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ItemClickListener")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without the container, so no parent layout params are applied to the root.
        easyPaisaDialogBinding = EasyPaisaPaymentSheetBinding.inflate(layoutInflater)
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which keeps the input
        // fields and pay button reachable.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return easyPaisaDialogBinding?.root
    }

    private var user: User? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = Utils.GET_USER_FROM_SHARED_PREFS(context)

        // Prefills only when the stored email is non-empty, so a missing user or a blank email
        // leaves the field for the user to fill in.
        if (!StringUtils.isEmpty(user?.get_User_Email()))
            easyPaisaDialogBinding?.edtEmail?.setText(user?.get_User_Email())
        // The error row starts hidden, and tapping the account field hides it again so an earlier
        // error disappears once the user starts correcting the number.
        easyPaisaDialogBinding?.llImg?.visibility = View.GONE
        easyPaisaDialogBinding?.edtAccountNumber?.setOnClickListener {
            easyPaisaDialogBinding?.llImg?.visibility = View.GONE
            easyPaisaDialogBinding?.edtAccountNumber?.isFocusableInTouchMode = true
        }

        easyPaisaDialogBinding?.btnPayNow?.setOnClickListener {

            val phoneNumber = easyPaisaDialogBinding?.edtAccountNumber?.text.toString()
            val emailAddress = easyPaisaDialogBinding?.edtEmail?.text.toString()
            val errorMessage = easyPaisaDialogBinding?.errorMessage
            val errorImageView = easyPaisaDialogBinding?.llImg

            // Branches are tested top to bottom and only the first match runs. For example, a
            // 10-digit number with an empty email shows only the phone-format message.
            when {
                (StringUtils.isEmpty(phoneNumber)) -> {
                    errorMessage?.text = "" + resources.getString(R.string.enter_phone)
                    errorImageView?.visibility = View.VISIBLE
                }
                // Only the length is compared here, so exactly 11 characters are required, as in
                // the 034XXXXXXXX pattern.
                phoneNumber.length != 11 -> {
                    errorMessage?.text =
                        "${resources.getString(R.string.valid_phone)}. Phone number must be in a format 034XXXXXXXX."
                    errorImageView?.visibility = View.VISIBLE
                }

                (StringUtils.isEmpty(emailAddress)) -> {
                    errorMessage?.text = "Enter email address."
                    errorImageView?.visibility = View.VISIBLE
                }
                (!Utils.IS_EMAIL_VALID(emailAddress)) -> {
                    errorMessage?.text = "Enter valid email address."
                    errorImageView?.visibility = View.VISIBLE
                }


                (!Utils.DETECT_INTERNET_CONNECTION(requireContext())) -> {
                    errorMessage?.text = "Enter valid email address."
                    errorImageView?.visibility = View.VISIBLE
                }

                else -> {
                    // The sheet is dismissed before the listener is called, so the host receives
                    // the raw phone and email strings after the sheet is closing.
                    dismiss()
                    mListener?.onConfirmInputForEasyPaisaPayment(phoneNumber, emailAddress)
                }
            }

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(view: View) {
    }
}

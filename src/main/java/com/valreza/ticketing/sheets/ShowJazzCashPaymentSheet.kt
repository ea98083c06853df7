/*
 * A bottom sheet that asks for a mobile number to pay with and can show a discount breakdown for
 * the booking. The host builds it with newInstance, which puts the prices and discount strings
 * into the fragment arguments. onAttach requires the host context to be the callback listener.
 * onCreateView creates the view binding that every later step reads through !!, and onViewCreated
 * copies the arguments into fields before setupUI fills the views. The confirm button checks the
 * input, dismisses the sheet and then hands the number to the listener.
 */
package com.valreza.ticketing.sheets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager

import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.JazzCashPaymentSheetBinding
import com.valreza.ticketing.interfaces.AskPaymentSheetClickListener
import com.valreza.ticketing.model.User
import com.valreza.ticketing.utils.StringUtils
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ShowJazzCashPaymentSheet : BottomSheetDialogFragment(), OnClickListener {

    /**
     * Set in onAttach, and receives the checked mobile number once the confirm button's checks all
     * pass.
     */
    private var mListener: AskPaymentSheetClickListener? = null

    // JazzCash discount params
    private var jDiscountApplicable = false
    private var jActualAmount: String? = null
    private var jDiscountAmount: String? = null
    private var discountPercentage: String? = null
    private var jDiscountPercentage: String? = null
    private var jAmountAfterDiscount: String? = null


    private var priceBox = 0

    private var addOnCounter = 0
    private var addOnQty: String? = null

    /**
     * Throws at attach time if the host does not implement the listener, so a wrong host fails
     * here rather than when the user confirms.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AskPaymentSheetClickListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement AskPaymentSheetClickListener")
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // A zero mask leaves the window flags unchanged
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before onViewCreated, because setupUI and the click handlers
        // dereference it with !!.
        dialogBinding = JazzCashPaymentSheetBinding.inflate(inflater, container, false)
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        }
        // Resize mode shrinks the window when the keyboard opens, so the input field and button
        // stay visible.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialogBinding?.root
    }

    private var user: User? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments the fields keep their defaults: both counts are 0, the discount flag
        // is false and the strings are null.
        arguments?.let {
            priceBox = it.getInt(ARG_PRICE_BOX)

            addOnCounter = it.getInt(ARG_ADD_ON_COUNTER)

            jDiscountApplicable = it.getBoolean(ARG_J_DISCOUNT_APPLICABLE)
            jActualAmount = it.getString(ARG_J_ACTUAL_AMOUNT)
            jDiscountAmount = it.getString(ARG_J_DISCOUNT_AMOUNT)
            discountPercentage = it.getString(ARG_DISCOUNT_PERCENTAGE)
            jDiscountPercentage = it.getString(ARG_J_DISCOUNT_PERCENTAGE)
            jAmountAfterDiscount = it.getString(ARG_J_AMOUNT_AFTER_DISCOUNT)

            addOnQty = it.getString(ARG_ADD_ON_QTY)
        }
        setupUI()
    }

    private fun setupUI() {

        // The CNIC prefill reads the user saved in shared preferences, not anything passed through
        // the arguments.
        this.user = Utils.GET_USER_FROM_SHARED_PREFS(context)

        var mealAmount = 0
        try {
            // Meal total is unit price times count, for example 250 * 3 = 750, which is shown as
            // "Rs. 750".
            mealAmount = priceBox * addOnCounter
        } catch (e: Exception) {
        }

        // Show or hide JazzCash discount layout
        if (jDiscountApplicable) {
            // The meal price and quantity rows are filled only in this branch, so they keep their
            // layout text when no discount applies.
            dialogBinding!!.jazzDiscountLayout?.visibility = View.VISIBLE
            dialogBinding!!.txtJActualAmount?.text = "Rs. " + jActualAmount
            dialogBinding!!.txtJDiscountAmount?.text = "Rs. " + jDiscountAmount
            // Both percentages are shown exactly as passed in, with no formatting or arithmetic
            // applied.
            dialogBinding!!.txtJDiscountPer?.text =
                "Discount (Daewoo " + discountPercentage + " + Jazz " + jDiscountPercentage + ")"
            dialogBinding!!.txtJTotalPayable?.text = "Rs. " + jAmountAfterDiscount

            dialogBinding!!.txtMealPrice?.text = "Rs. " + mealAmount.toString()
            dialogBinding!!.txtMealQty?.text = "Meal Box (" + addOnQty + ")"
        } else {
            dialogBinding!!.jazzDiscountLayout?.visibility = View.GONE
        }

        // Prefills only when the saved CNIC is non-empty and passes the contains-a-number check.
        if(!StringUtils.isEmpty(user?.get_Cnic()) && Utils.isStringContainsNumber(user?.get_Cnic()?:"")) {
            dialogBinding!!.etCnic.setText(user?.get_Cnic())
        }

        // The error row starts hidden, and tapping the input hides it again and makes the field
        // focusable in touch mode once more.
        dialogBinding!!.llImg?.visibility = View.GONE
        dialogBinding!!.etInput.setOnClickListener {
            dialogBinding!!.llImg?.visibility = View.GONE
            dialogBinding!!.etInput.isFocusableInTouchMode = true
        }

        dialogBinding!!.btnApplyFilter.setOnClickListener {
            val mobileNumber = dialogBinding!!.etInput.text.toString()

            // The field loses focusability on every confirm tap; the input's own click handler
            // restores it.
            dialogBinding!!.etInput.isFocusable = false

            // Checks run in order and stop at the first failure, which sets its message and shows
            // the error row. For example, "0300123" has 7 characters and gets the valid_phone
            // message.
            if (StringUtils.isEmpty(mobileNumber)) {
                dialogBinding!!.errorMobicash.text = getString(R.string.enter_phone)
                dialogBinding!!.llImg?.visibility = View.VISIBLE
            } else if (mobileNumber.length < 11) {
                dialogBinding!!.errorMobicash.text = getString(R.string.valid_phone)
                dialogBinding!!.llImg?.visibility = View.VISIBLE
            } else if (!Utils.DETECT_INTERNET_CONNECTION(requireContext())) {
                dialogBinding!!.errorMobicash.text = getString(R.string.no_internet_connection)
                dialogBinding!!.llImg?.visibility = View.VISIBLE
            } else {
                // The sheet closes before the listener is called, and the listener receives the
                // raw text as typed.
                dismiss()
                mListener?.onConfirmInputForJazzCashPayment(mobileNumber)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Declared here but assigned in onCreateView; every use after that point relies on it being
     * non-null.
     */
    private var dialogBinding: JazzCashPaymentSheetBinding? = null

    override fun onClick(view: View) {
    }

    companion object {
        /**
         * Public, so callers can use it as the fragment tag when showing the sheet.
         */
        const val TAG = "ShowJazzCashPaymentSheet"
        private const val ARG_PRICE_BOX = "priceBox"
        private const val ARG_USER = "user"

        private const val ARG_J_DISCOUNT_APPLICABLE = "jDiscountApplicable"

        private const val ARG_J_ACTUAL_AMOUNT = "jActualAmount"
        private const val ARG_J_DISCOUNT_AMOUNT = "jDiscountAmount"
        private const val ARG_DISCOUNT_PERCENTAGE = "discountPercentage"
        private const val ARG_J_DISCOUNT_PERCENTAGE = "jDiscountPercentage"
        private const val ARG_J_AMOUNT_AFTER_DISCOUNT = "jAmountAfterDiscount"

        private const val ARG_ADD_ON_COUNTER = "addOnCounter"
        private const val ARG_ADD_ON_QTY = "addOnQty"

        /**
         * Stores the values in the arguments bundle rather than in fields, so the sheet can read
         * them again in onViewCreated after the fragment is recreated.
         */
        fun newInstance(
            priceBox: Int,
            addOnCounter: Int,
            jDiscountApplicable: Boolean,
            jActualAmount: String,
            jDiscountAmount: String,
            discountPercentage: String,
            jDiscountPercentage: String,
            jAmountAfterDiscount: String,
            addOnQty: String,
            user: User?
        ): ShowJazzCashPaymentSheet {
            val fragment = ShowJazzCashPaymentSheet()
            val args = Bundle()
            args.putInt(ARG_PRICE_BOX, priceBox)
            args.putInt(ARG_ADD_ON_COUNTER, addOnCounter)
            args.putBoolean(ARG_J_DISCOUNT_APPLICABLE, jDiscountApplicable)
            args.putString(ARG_J_ACTUAL_AMOUNT, jActualAmount)
            args.putString(ARG_J_DISCOUNT_AMOUNT, jDiscountAmount)
            args.putString(ARG_DISCOUNT_PERCENTAGE, discountPercentage)
            args.putString(ARG_J_DISCOUNT_PERCENTAGE, jDiscountPercentage)
            args.putString(ARG_J_AMOUNT_AFTER_DISCOUNT, jAmountAfterDiscount)
            args.putString(ARG_ADD_ON_QTY, addOnQty)
            fragment.arguments = args
            return fragment
        }
    }
}

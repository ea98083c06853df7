/*
 * Shows a bottom sheet where the user picks how to pay for a booking: cash discount (code 1),
 * cashback in the wallet (code 2), wallet purchase (code 3), or a corona option. newInstance packs
 * every price, flag and message into the fragment arguments, and onCreate copies them back into
 * fields. onViewCreated fills the price labels and wires a click listener on each checkbox and
 * each option row. Each of those listeners either refuses with a dialog and disables its checkbox,
 * or checks its own box and updates isGatewayPayment and transactionType. The confirm button
 * dismisses the sheet and passes those two values to the host, which onAttach requires to
 * implement TransactionTypeClickListener.
 */
package com.valreza.ticketing.sheets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.ShowTransactionMethodsSheetLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import me.drakeet.materialdialog.MaterialDialog

/**
 * Reads its inputs only from its arguments, so it is meant to be built through newInstance; the
 * host learns the choice through the listener callback.
 */
class ShowTransactionMethodsSheet : BottomSheetDialogFragment() {

    /**
     * Filled from a string resource in onViewCreated.
     */
    private var optionTitle: String? = null
    /**
     * Set in onAttach to the host context; the confirm button calls it.
     */
    private var mListener: TransactionTypeClickListener? = null
    var d: Dialog? = null
    // First argument of onDifferentTransactionTypeClick: true makes the host go on to the payment
    // gateways, false to the wallet purchase. It starts false; only the wallet purchase clears it.
    private var isGatewayPayment = false
    /**
     * Set to true by both wallet purchase paths, the checkbox and its row.
     */
    private var isWalletPurchaseChosen = false
    /**
     * Set only by newInstance, as a plain field rather than an argument, so a sheet the system
     * recreates has it null.
     */
    var mContext: Context? = null
    var pdmNumber = ""
    var bookingNo = ""
    var cellNumber = ""
    /**
     * Gates option 3: when false, both chkbox3 and layout3 refuse the tap and show
     * walletPurchaseMessage. A missing argument reads as false.
     */
    var isWalletPurchaseAllowed = false
    private var actualPayableAmount = ""
    private var generalDiscountedAmount = ""
    private var cashbackDiscountedAmount = ""
    private var amountAfterGeneralDiscount = ""
    /**
     * Price of one meal box; multiplied by counterAddOn to get the add-on price shown on the meal
     * rows, e.g. 150 * 2 = 300.
     */
    private var priceBox = 0
    private var counterAddOn = 0
    private var coronaDiscountedAmount = ""
    private var addOnQty = ""
    private var actualPayableCashBackAmount = ""
    /**
     * These two flags gate options 1 and 2; when the first is true, option 1 is also selected as
     * soon as the view is built.
     */
    private var IsGeneralDiscountApplicable = false
    private var IsCashbackApplicable = false
    /**
     * Parsed from walletPoints in onViewCreated and compared with the payable amount to enable or
     * disable the wallet option.
     */
    private var points = 0
    private var walletPoints = ""
    private var walletPurchaseMessage = ""
    private var generalDiscountPercentage = ""
    private var cashbackDiscountPercentage = ""
    /**
     * Starts at 1, matching the option that onViewCreated preselects when the cash discount
     * applies.
     */
    private var transactionType = 1 // 1 = General Discount, 2 = Cashback, 3 = Purchase Wallet Tickets

    /**
     * Copies each argument into its field once; with no arguments at all every field keeps its
     * default (empty text, 0 or false).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Prefixing "" turns a missing string argument into the text "null" rather than a null
            // field, so every string field is non-null; the same holds for each string argument
            // below.
            pdmNumber = "" + requireArguments().getString(ARG_PDM_NUMBER)
            bookingNo = "" + requireArguments().getString(ARG_BOOKING_NO)
            cellNumber = "" + requireArguments().getString(ARG_CELL_NUMBER)
            isWalletPurchaseAllowed = requireArguments().getBoolean(ARG_IS_WALLET_PURCHASE_ALLOWED)
            actualPayableAmount = "" + requireArguments().getString(ARG_ACTUAL_PAYABLE_AMOUNT)
            generalDiscountedAmount =
                "" + requireArguments().getString(ARG_GENERAL_DISCOUNTED_AMOUNT)
            cashbackDiscountedAmount =
                "" + requireArguments().getString(ARG_CASHBACK_DISCOUNTED_AMOUNT)
            amountAfterGeneralDiscount =
                "" + requireArguments().getString(ARG_AMOUNT_AFTER_GENERAL_DISCOUNT)
            // Bundle.getInt gives 0 for a missing key, which makes the add-on price 0.
            priceBox = requireArguments().getInt(ARG_PRICE_BOX)
            counterAddOn = requireArguments().getInt(ARG_COUNTER_ADD_ON)
            coronaDiscountedAmount = "" + requireArguments().getString(ARG_CORONA_DISCOUNTED_AMOUNT)
            addOnQty = "" + requireArguments().getString(ARG_ADD_ON_QTY)
            actualPayableCashBackAmount =
                "" + requireArguments().getString(ARG_ACTUAL_PAYABLE_CASHBACK_AMOUNT)
            IsGeneralDiscountApplicable =
                requireArguments().getBoolean(ARG_IS_GENERAL_DISCOUNT_APPLICABLE)
            IsCashbackApplicable = requireArguments().getBoolean(ARG_IS_CASHBACK_APPLICABLE)
            walletPoints = "" + requireArguments().getString(ARG_WALLET_POINTS)
            walletPurchaseMessage = "" + requireArguments().getString(ARG_WALLET_PURCHASE_MESSAGE)
            generalDiscountPercentage =
                "" + requireArguments().getString(ARG_GENERAL_DISCOUNT_PERCENTAGE)
            cashbackDiscountPercentage =
                "" + requireArguments().getString(ARG_CASHBACK_DISCOUNT_PERCENTAGE)
        }
    }

    /**
     * Runs before onCreate and the view callbacks, so mListener is set before any button can
     * report.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is TransactionTypeClickListener) {
            mListener = context
        } else {
            // Throwing here means the sheet cannot be attached to a host that does not implement
            // TransactionTypeClickListener.
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    /**
     * Assigned in onCreateView; reading it before then throws, because it is lateinit.
     */
    lateinit var binding: ShowTransactionMethodsSheetLayoutBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment adds the returned root to its dialog
        // itself.
        binding = ShowTransactionMethodsSheetLayoutBinding.inflate(inflater, container, false)
        // Gives the dialog window the R.color.ayp_drop_shadow background; if dialog or its window
        // is null the ?. calls skip this.
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These two views start hidden whatever the arguments say, before any label is filled.
        binding.layout2.visibility = View.GONE
        binding.customView.visibility = View.GONE
        binding.run {
            // These amounts are shown as received, with "Rs. " in front; no arithmetic happens for
            // these labels.
            actual.text = "Rs. $actualPayableAmount"
            actual2.text = "Rs. $actualPayableAmount"
            coronaActualFare.text = "Rs. $actualPayableAmount"
            discount.text = "Rs. $generalDiscountedAmount"
            discount2.text = "Rs. $cashbackDiscountedAmount"
            coronaDiscount.text = "Rs. 10%(N/A)"
            Amount.text = "Rs. $amountAfterGeneralDiscount"
            actual3.text = "Rs. $actualPayableAmount"
            // The general percentage gets a "%" only when it lacks one: "10" shows as "Cash
            // Discount (10%)" and "10%" also shows as "Cash Discount (10%)".
            if (!generalDiscountPercentage.contains("%")) {
                txtGenDiscPct.text = "Cash Discount ($generalDiscountPercentage%)"
                txtSubGenDiscPct.text = "Cash Discount ($generalDiscountPercentage%)"
            } else {
                txtGenDiscPct.text = "Cash Discount ($generalDiscountPercentage)"
                txtSubGenDiscPct.text = "Cash Discount ($generalDiscountPercentage)"
            }
            // The cashback percentage is shown exactly as passed, with no "%" added.
            txtCBDiscPct.text = "Cash Back in Wallet ($cashbackDiscountPercentage)"
            txtSubCBDiscPct.text = "Cash Back in Wallet ($cashbackDiscountPercentage)"
        }
        // With meal boxes allowed, the totals include the add-on price and the meal rows are
        // shown; otherwise the rows are hidden and the totals come straight from the arguments.
        if (AppController.BoxAllowed) {
            try {
                // Example: actualPayableAmount "1200", priceBox 150 and counterAddOn 2 give 1200 +
                // 300 = 1500, shown as "Rs. 1500". Text that is not a whole number, such as
                // "1200.50", throws in toInt, so both labels in this block keep their layout text
                // and the error is only logged.
                val total: Int =
                    actualPayableAmount.toInt() + priceBox * counterAddOn
                binding.Amount2.text = "Rs. $total"
                binding.coronaPayableAmount.text = "Rs. $coronaDiscountedAmount"
            } catch (e: Exception) {
                Log.e("onViewCreated", "onViewCreated: $e")
            }
            binding.l1.visibility = View.VISIBLE
            binding.l2.visibility = View.VISIBLE
            binding.l3.visibility = View.VISIBLE
            binding.coronaMealBoxLayout.visibility = View.VISIBLE
            var addOnPrice = 0
            try {
                // Same add-on price as in the total above, e.g. 150 * 2 = 300, repeated on the
                // four meal price labels.
                addOnPrice = priceBox * counterAddOn
            } catch (e: Exception) {
                e.message
            }
            binding.run {
                mealboxprice.text = "Rs. $addOnPrice"
                mealboxprice2.text = "Rs. $addOnPrice"
                mealboxprice3.text = "Rs. $addOnPrice"
                coronaMealPrice.text = "Rs. $addOnPrice"
                // addOnQty is shown as passed, e.g. "2" gives "Meal (Box 2)".
                mealQty.text = "Meal (Box $addOnQty)"
                mealQty1.text = "Meal (Box $addOnQty)"
                mealQty2.text = "Meal (Box $addOnQty)"
                coronaMealQty.text = "Meal (Box $addOnQty)"
            }

            try {
                // The wallet total adds the same add-on price, e.g. "1200" plus 300 shows "Rs.
                // 1500"; amount text that is not a whole number leaves AmountWallet unchanged and
                // logs the error.
                val walletTotal: Int = actualPayableAmount.toInt() + addOnPrice
                binding.AmountWallet.text = "Rs. $walletTotal"
            } catch (e: Exception) {
                Log.e("onViewCreated", "onViewCreated: $e")
            }
        } else {
            // Without meal boxes, Amount2 shows the cashback payable amount and AmountWallet the
            // plain payable amount, both as passed.
            binding.Amount2.text = "Rs. $actualPayableCashBackAmount"
            binding.coronaPayableAmount.text = "Rs. $coronaDiscountedAmount"
            binding.l1.visibility = View.GONE
            binding.l2.visibility = View.GONE
            binding.l3.visibility = View.GONE
            binding.coronaMealBoxLayout.visibility = View.GONE
            binding.AmountWallet.text = "Rs. $actualPayableAmount"
        }
        optionTitle = resources.getString(R.string.wallet_s)
        // When the cash discount applies, option 1 is preselected: with transactionType still 1, a
        // confirm tap with no other choice reports (true, 1).
        if (IsGeneralDiscountApplicable) {
            binding.chkbox2?.isChecked = false
            binding.chkbox.isChecked = true
            binding.chkbox3.isChecked = false
            binding.btnConfirmSelection.text = "Proceed"
            isGatewayPayment = true
        }
        // Dismisses, then reports isGatewayPayment and the option code. It is false only after the
        // wallet purchase option is chosen.
        binding.btnConfirmSelection.setOnClickListener {
            // The sheet is dismissed before the host is told, so the host handles the choice after
            // the sheet has begun to close.
            dismiss()
            mListener?.onDifferentTransactionTypeClick(isGatewayPayment, transactionType)
        }
        binding.chkbox.setOnClickListener {
            // Only a click that arrives while the box is pressed, as during a touch, is handled;
            // any other click is ignored. chkbox2 and chkbox3 use the same guard.
            if (!it.isPressed) {
                return@setOnClickListener
            }
            // On refusal the box is unchecked and disabled, the corona box is cleared and a dialog
            // explains; transactionType and isGatewayPayment keep their values.
            if (!IsGeneralDiscountApplicable) {
                binding.run {
                    chkbox.isEnabled = false
                    chkbox.isSelected = false
                    chkbox.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
                // The dialog's only button closes it; nothing else changes state.
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle(resources.getString(R.string.alert2))
                    it.setMessage("Cash discount is not applicable today.\nThank you")
                    it.setPositiveButton(resources.getString(R.string.ok)) { v -> it.dismiss() }
                    it.show()
                }
            } else {
                // Selecting code 1 also sets isGatewayPayment and unchecks the other three, so
                // exactly one checkbox stays checked.
                transactionType = 1
                binding.run {
                    btnConfirmSelection.text = "Proceed"
                    isGatewayPayment = true
                    chkbox2.isChecked = false
                    coronaCheckBox?.isChecked = false
                    // A CheckBox toggles itself before its click listener runs, so tapping an
                    // already checked box would leave it unchecked; setting true here keeps it
                    // checked.
                    chkbox.isChecked = true
                    chkbox3.isChecked = false
                }
            }
        }
        binding.chkbox2.setOnClickListener {
            if (!it.isPressed) {
                return@setOnClickListener
            }
            // Same refusal pattern as option 1, with the cashback message.
            if (!IsCashbackApplicable) {
                binding.run {
                    chkbox2.isEnabled = false
                    chkbox2.isSelected = false
                    chkbox2.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle(resources.getString(R.string.alert2))
                    it.setMessage("You have already earned points for today, you can earn more points tomorrow")
                    it.setPositiveButton(resources.getString(R.string.ok)) { v -> it.dismiss() }
                    it.show()
                }
            } else {
                // Code 2 follows the same rules: isGatewayPayment is set and the other options are
                // unchecked.
                transactionType = 2
                binding.run {
                    btnConfirmSelection.text = "Proceed"
                    isGatewayPayment = true
                    chkbox2.isChecked = true
                    chkbox.isChecked = false
                    chkbox3.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
            }
        }
        binding.chkbox3.setOnClickListener {
            if (!it.isPressed) {
                return@setOnClickListener
            }
            // Refuses with the message passed as walletPurchaseMessage; whatever option was chosen
            // before stays chosen.
            if (!isWalletPurchaseAllowed) {
                binding.run {
                    chkbox3.isEnabled = false
                    chkbox3.isSelected = false
                    coronaCheckBox?.isChecked = false
                    chkbox3.isChecked = false
                }
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle(resources.getString(R.string.alert2))
                    it.setMessage(walletPurchaseMessage)
                    it.setPositiveButton(resources.getString(R.string.ok)) { v -> it.dismiss() }
                    it.show()
                }
            } else {
                // Wallet purchase is the only choice that clears isGatewayPayment, which reaches
                // onDifferentTransactionTypeClick.
                isWalletPurchaseChosen = true
                isGatewayPayment = false
                binding.run {
                    chkbox2.isChecked = false
                    chkbox.isChecked = false
                    chkbox3.isChecked = true
                    coronaCheckBox?.isChecked = false
                    // The button label switches to match the wallet purchase; each other
                    // successful choice sets it back to "Proceed".
                    btnConfirmSelection.text = "Purchase Now"
                }
                transactionType = 3
            }
        }
        // The corona option checks its box and sets isGatewayPayment, but leaves transactionType at
        // whatever was chosen last.
        binding.coronaCheckBox?.setOnClickListener {
            // Unlike chkbox, chkbox2 and chkbox3, this listener has no pressed-state check and no
            // applicability check.
            isGatewayPayment = true
            binding.run {
                chkbox2.isChecked = false
                chkbox.isChecked = false
                chkbox3.isChecked = false
                coronaCheckBox.isChecked = true
                btnConfirmSelection.text = "Proceed"
            }
        }
        // Tapping the corona row does the same as tapping its checkbox.
        binding.coronaLayout.setOnClickListener {
            isGatewayPayment = true
            binding.run {
                chkbox2.isChecked = false
                chkbox.isChecked = false
                chkbox3.isChecked = false
                coronaCheckBox.isChecked = true
                btnConfirmSelection.text = "Proceed"
            }
        }
        // Handles the option 1 row like chkbox, but with no pressed-state check and with literal
        // "Info" and "Ok" texts in place of string resources.
        binding.layout1.setOnClickListener {
            // A refused tap leaves a chosen wallet purchase as it is.
            if (transactionType != 3) isGatewayPayment = true
            // Example: with a wallet purchase chosen (transactionType 3) and no cash discount, the
            // tap shows the dialog and isGatewayPayment stays false; with transactionType 1 or 2
            // it is set to true before the dialog appears.
            if (!IsGeneralDiscountApplicable) {
                binding.run {
                    chkbox.isEnabled = false
                    chkbox.isSelected = false
                    chkbox.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle("Info")
                    it.setMessage("Cash discount is not applicable today.\nThank you")
                    it.setPositiveButton("Ok") { v -> it.dismiss() }
                    it.show()
                }
            } else {
                // On success the row selects option 1 as chkbox does: gateway payment, with only
                // chkbox checked.
                binding.run {
                    btnConfirmSelection.text = "Proceed"
                    isGatewayPayment = true
                    chkbox2.isChecked = false
                    coronaCheckBox?.isChecked = false
                    chkbox.isChecked = true
                    chkbox3.isChecked = false
                }
                transactionType = 1
            }
        }
        // Handles the cashback row like chkbox2, again without the pressed-state check; on refusal
        // only the boxes change.
        binding.layout2.setOnClickListener {
            if (!IsCashbackApplicable) {
                binding.run {
                    chkbox2.isEnabled = false
                    chkbox2.isSelected = false
                    chkbox2.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle("Info")
                    it.setMessage("You have already earned points for today, you can earn more points tomorrow")
                    it.setPositiveButton("Ok") { v -> it.dismiss() }
                    it.show()
                }
            } else {
                binding.run {
                    btnConfirmSelection.text = "Proceed"
                    isGatewayPayment = true
                    chkbox2.isChecked = true
                    chkbox.isChecked = false
                    chkbox3.isChecked = false
                    coronaCheckBox?.isChecked = false
                }
                transactionType = 2
            }
        }
        // Example: walletPoints "800" against actualPayableAmount "1200" gives 800 < 1200, so the
        // message turns red and the wallet row and box are disabled; "1500" would enable both and
        // make the text black. If either text is not a whole number, both branches are skipped and
        // the error is only logged.
        try {
            points = walletPoints.toInt()
            // The comparison uses actualPayableAmount alone, not the wallet total that can include
            // the add-on price.
            if (points < actualPayableAmount.toInt()) {
                binding.text.text = walletPurchaseMessage
                binding.text.setTextColor(Color.RED)
                binding.layout3.isEnabled = false
                binding.chkbox3.isEnabled = false
            } else {
                binding.text.setTextColor(Color.BLACK)
                binding.layout3.isEnabled = true
                binding.chkbox3.isEnabled = true
            }
        } catch (e: Exception) {
            Log.e("onViewCreated", "onViewCreated: $e")
        }
        // Handles the wallet row like chkbox3: refuses when isWalletPurchaseAllowed is false,
        // otherwise selects code 3 and clears isGatewayPayment.
        binding.layout3.setOnClickListener {
            if (!isWalletPurchaseAllowed) {
                binding.run {
                    chkbox3.isEnabled = false
                    chkbox3.isSelected = false
                    coronaCheckBox?.isChecked = false
                    chkbox3.isChecked = false
                }
                val dialog = MaterialDialog(requireContext())
                dialog.let {
                    it.setTitle("Info")
                    it.setMessage(walletPurchaseMessage)
                    it.setPositiveButton("Ok") { v -> it.dismiss() }
                    it.show()
                }
            } else {
                isWalletPurchaseChosen = true
                isGatewayPayment = false
                binding.run {
                    chkbox2.isChecked = false
                    chkbox.isChecked = false
                    chkbox3.isChecked = true
                    coronaCheckBox?.isChecked = false
                }

                binding.btnConfirmSelection.text = "Purchase Now"
                transactionType = 3
            }
        }
    }

    /**
     * Implemented by the host context, as onAttach checks; onDifferentTransactionTypeClick
     * receives isGatewayPayment and transactionType when the confirm button is tapped.
     */
    interface TransactionTypeClickListener {
        fun onDifferentTransactionTypeClick(isGatewayPayment: Boolean, transactionType: Int)

        fun onBottomSheetDismiss()
    }

    /**
     * Keys for the argument bundle; newInstance writes and onCreate reads each value under the
     * same key.
     */
    companion object {
        private const val ARG_PDM_NUMBER = "pdmNumber"
        private const val ARG_BOOKING_NO = "bookingNo"
        private const val ARG_CELL_NUMBER = "cellNumber"
        private const val ARG_IS_WALLET_PURCHASE_ALLOWED = "isWalletPurchaseAllowed"
        private const val ARG_ACTUAL_PAYABLE_AMOUNT = "actualPayableAmount"
        private const val ARG_GENERAL_DISCOUNTED_AMOUNT = "generalDiscountedAmount"
        private const val ARG_CASHBACK_DISCOUNTED_AMOUNT = "cashbackDiscountedAmount"
        private const val ARG_AMOUNT_AFTER_GENERAL_DISCOUNT = "amountAfterGeneralDiscount"
        private const val ARG_PRICE_BOX = "priceBox"
        private const val ARG_COUNTER_ADD_ON = "counterAddOn"
        private const val ARG_CORONA_DISCOUNTED_AMOUNT = "coronaDiscountedAmount"
        private const val ARG_ADD_ON_QTY = "addOnQty"
        private const val ARG_ACTUAL_PAYABLE_CASHBACK_AMOUNT = "actualPayableCashBackAmount"
        private const val ARG_IS_GENERAL_DISCOUNT_APPLICABLE = "isGeneralDiscountApplicable"
        private const val ARG_IS_CASHBACK_APPLICABLE = "isCashbackApplicable"
        private const val ARG_WALLET_POINTS = "walletPoints"
        private const val ARG_WALLET_PURCHASE_MESSAGE = "walletPurchaseMessage"
        private const val ARG_GENERAL_DISCOUNT_PERCENTAGE = "generalDiscountPercentage"
        private const val ARG_CASHBACK_DISCOUNT_PERCENTAGE = "cashbackDiscountPercentage"

        /**
         * @param mContext                           context
         * @param pdmNumber                          pdmNumber
         * @param bookingNo                          bookingNo
         * @param cellNumber                         cellNumber
         * @param isWalletPurchaseAllowed            isWalletPurchaseAllowed
         * @param actualPayableAmount                actualPayableAmount
         * @param generalDiscountedAmount            generalDiscountedAmount
         * @param cashbackDiscountedAmount           cashbackDiscountedAmount
         * @param amountAfterGeneralDiscount         amountAfterGeneralDiscount
         * @param priceBox                           priceBox
         * @param counterAddOn                       counterAddOn
         * @param coronaDiscountedAmount             coronaDiscountedAmount
         * @param addOnQty                           addOnQty
         * @param actualPayableCashBackAmount        actualPayableCashBackAmount
         * @param isGeneralDiscountApplicable        isGeneralDiscountApplicable
         * @param isCashbackApplicable               isCashbackApplicable
         * @param walletPoints                       walletPoints
         * @param walletPurchaseMessage              walletPurchaseMessage
         * @param generalDiscountPercentage          generalDiscountPercentage
         * @param cashbackDiscountPercentage         cashbackDiscountPercentage
         * @return Instance
         */
        fun newInstance(
            mContext: Context,
            pdmNumber: String?,
            bookingNo: String?,
            cellNumber: String?,
            isWalletPurchaseAllowed: Boolean,
            actualPayableAmount: String,
            generalDiscountedAmount: String,
            cashbackDiscountedAmount: String,
            amountAfterGeneralDiscount: String,
            priceBox: Int,
            counterAddOn: Int,
            coronaDiscountedAmount: String,
            addOnQty: String,
            actualPayableCashBackAmount: String,
            isGeneralDiscountApplicable: Boolean,
            isCashbackApplicable: Boolean,
            walletPoints: String,
            walletPurchaseMessage: String,
            generalDiscountPercentage: String,
            cashbackDiscountPercentage: String
        ): ShowTransactionMethodsSheet {
            // Each value goes into the arguments bundle, which the fragment keeps when it is
            // recreated; onCreate is where the values become fields.
            val fragment = ShowTransactionMethodsSheet()
            val args = Bundle()
            args.putString(ARG_PDM_NUMBER, pdmNumber)
            args.putString(ARG_BOOKING_NO, bookingNo)
            args.putString(ARG_CELL_NUMBER, cellNumber)
            args.putBoolean(ARG_IS_WALLET_PURCHASE_ALLOWED, isWalletPurchaseAllowed)
            args.putString(ARG_ACTUAL_PAYABLE_AMOUNT, actualPayableAmount)
            args.putString(ARG_GENERAL_DISCOUNTED_AMOUNT, generalDiscountedAmount)
            args.putString(ARG_CASHBACK_DISCOUNTED_AMOUNT, cashbackDiscountedAmount)
            args.putString(ARG_AMOUNT_AFTER_GENERAL_DISCOUNT, amountAfterGeneralDiscount)
            args.putInt(ARG_PRICE_BOX, priceBox)
            args.putInt(ARG_COUNTER_ADD_ON, counterAddOn)
            args.putString(ARG_CORONA_DISCOUNTED_AMOUNT, coronaDiscountedAmount)
            args.putString(ARG_ADD_ON_QTY, addOnQty)
            args.putString(ARG_ACTUAL_PAYABLE_CASHBACK_AMOUNT, actualPayableCashBackAmount)
            args.putBoolean(ARG_IS_GENERAL_DISCOUNT_APPLICABLE, isGeneralDiscountApplicable)
            args.putBoolean(ARG_IS_CASHBACK_APPLICABLE, isCashbackApplicable)
            args.putString(ARG_WALLET_POINTS, walletPoints)
            args.putString(ARG_WALLET_PURCHASE_MESSAGE, walletPurchaseMessage)
            args.putString(ARG_GENERAL_DISCOUNT_PERCENTAGE, generalDiscountPercentage)
            args.putString(ARG_CASHBACK_DISCOUNT_PERCENTAGE, cashbackDiscountPercentage)
            fragment.arguments = args
            fragment.mContext = mContext
            return fragment
        }
    }
}

/*
 * Shows a bottom sheet that lists the given strings in a recycler and narrows that list as the
 * user types in a search field. The constructor's list and dataType go straight into a
 * GeneralDataSelectionAdapter built in onViewCreated. onCreateView must inflate the binding before
 * that happens. After each edit, the lowercased search text is handed to the adapter's filter.
 */
package com.valreza.ticketing.sheets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.GeneralDataSelectionAdapter
import com.valreza.ticketing.databinding.SelectComplainDataBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * mTerminals and dataType are only read once, when the adapter is built in onViewCreated.
 */
class ShowComplainDataSheet(var mTerminals: ArrayList<String>, var dataType: Int) :
    BottomSheetDialogFragment(), View.OnClickListener {


    lateinit var binding: SelectComplainDataBottomSheetBinding
    lateinit var terminalSelectionAdapter: GeneralDataSelectionAdapter

    companion object {
        const val TAG = "ShowComplainDataSheet"
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SelectComplainDataBottomSheetBinding.inflate(inflater, container, false)
        // Sets the dialog window's background to the drop-shadow colour resource, which shows
        // around the inflated sheet.
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter needs the host activity as its first argument, and the !! throws if the
        // fragment has no activity, so this only works while the sheet is attached.
        terminalSelectionAdapter = activity?.let {
            GeneralDataSelectionAdapter(
                it,
                mTerminals, dataType
            )
        }!!
        binding.categoryRecycler.adapter = terminalSelectionAdapter
        binding.edtSearchBar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                try { // filter recycler view as the query changes
                    // Reads the field's current text rather than s and lowercases it, so "ABC" and
                    // "abc" reach the filter as the same query.
                    val query = binding.edtSearchBar.text.toString().lowercase()
                    if (terminalSelectionAdapter != null) {
                        // Any exception raised while filtering is swallowed by the surrounding
                        // catch, which leaves the list as it last was.
                        terminalSelectionAdapter.filter.filter(query)
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onClick(view: View) {
    }
}

/*
 * Shows a bottom sheet where the user confirms a chosen seat and says whether it is for
 * themselves, with a gender, or for a family member picked from a grid of dependants. newInstance
 * puts the seat number and view id into the arguments and keeps the view holder in a field, and
 * onCreate reads the arguments back. onAttach requires the host context to implement
 * SeatDialogClickListener. onViewCreated wires the toggles and loads dependants through
 * getUserDependants, which uses the locally stored list first and goes to the server when nothing
 * is stored or a refresh is forced. Confirm reports the selection through onDataSelection, and
 * each dismissal then reports through onBottomSheetDismiss whether a confirm happened.
 */
package com.valreza.ticketing.sheets

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.Bus_Ticket_Adapter
import com.valreza.ticketing.adapter.ShowDependantsAdapter
import com.valreza.ticketing.databinding.ShowSeatConfirmationDialogSheetBinding
import com.valreza.ticketing.model.User
import com.valreza.ticketing.responses.Dependant
import com.valreza.ticketing.responses.UserDependantsResponse
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class ShowSeatConfirmationDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach from the host context, so every callback goes to the host that showed the
     * sheet.
     */
    private var mListener: SeatDialogClickListener? = null
    lateinit var binding: ShowSeatConfirmationDialogSheetBinding
    /**
     * Replaced in onCreate; a missing argument becomes the text "null", because toString is called
     * on a nullable String.
     */
    var seatNo:String="1"
    /**
     * Stays 0 when the argument is missing, since getInt defaults to 0; it is passed back
     * unchanged in both callbacks.
     */
    var viewID:Int= 0
    var userDependants: ArrayList<Dependant>?=null
    /**
     * Held only in this field, not in the arguments, and passed back unchanged in onDataSelection.
     */
    var viewHolder: Bus_Ticket_Adapter.ViewHolder?=null
    /**
     * "M" or "F" from the gender buttons; on a Family confirm it is overwritten by the chosen
     * dependant's gender.
     */
    private var selectedGender:String="M"
    /**
     * Either "Self" or "Family"; the confirm handler compares against "Family" exactly.
     */
    private var seatFor: String="Self"
    /**
     * Becomes true only in the confirm handler, so onDismiss lets the host tell a confirmed seat
     * from a sheet closed any other way.
     */
    var  isValidSelection = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            seatNo = it.getString(ARG_SEAT_NO).toString()
            viewID = it.getInt(ARG_VIEW_ID)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Showing the sheet from a host that does not implement SeatDialogClickListener throws
        // here during attach.
        if (context is SeatDialogClickListener) mListener = context else throw RuntimeException(context.toString() + " must implement ItemClickListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ShowSeatConfirmationDialogSheetBinding.inflate(inflater,container,false)
        dialog?.window?.setBackgroundDrawableResource(R.color.ayp_drop_shadow)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtSeatNo.text = seatNo

        binding.txtAddMpw.setOnClickListener {
            ShowAddDependentSheet(null,false).show(childFragmentManager,"ShowAddDependentSheet")
        }

        binding.rvDependants.itemAnimator = DefaultItemAnimator()
        // Lays dependants out three per row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        binding.rvDependants.layoutManager = gridLayoutManager
        binding.rvDependants.setPadding(5, 5, 5, 5)

        // Passing false means the server is only asked when no non-empty list is stored locally.
        getUserDependants(false)

        // Self and Family act as a pair: checking one unchecks the other, and only the newly
        // checked box runs its branch. Self shows the gender choice and hides the dependants.
        binding.btnSelf.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                seatFor = "Self"
                binding.btnFamily.isChecked = false
                binding.btnSelf.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                binding.btnSelf.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                binding.btnFamily.setTextColor(ContextCompat.getColor(requireContext(),R.color.Gray_))
                binding.btnFamily.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.Gray_))
                binding.dependentsLayout.visibility = View.GONE
                binding.genderSelectionLayout.visibility = View.VISIBLE
            }
        }
        // Family hides the gender choice because on confirm the gender comes from the selected
        // dependant.
        binding.btnFamily.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                seatFor = "Family"
                binding.btnSelf.isChecked = false
                binding.btnFamily.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                binding.btnFamily.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                binding.btnSelf.setTextColor(ContextCompat.getColor(requireContext(),R.color.Gray_))
                binding.btnSelf.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.Gray_))
                binding.dependentsLayout.visibility = View.VISIBLE
                binding.genderSelectionLayout.visibility = View.GONE
            }
        }

        // The gender buttons swap backgrounds so exactly one looks selected, matching
        // selectedGender.
        binding.btnMaleSelection.setOnClickListener {
            selectedGender ="M"
            binding.btnMaleSelection.setBackgroundResource(R.drawable.seat_selection_gender_bg)
            binding.btnFemaleSelection.setBackgroundResource(R.drawable.seat_un_selection_gender_bg)
        }
        binding.btnFemaleSelection.setOnClickListener {
            selectedGender="F"
            binding.btnFemaleSelection.setBackgroundResource(R.drawable.seat_selection_gender_bg)
            binding.btnMaleSelection.setBackgroundResource(R.drawable.seat_un_selection_gender_bg)
        }

        binding.btnConfirmSelection.setOnClickListener {
            // Set before dismiss so the onDismiss that follows reports true.
            isValidSelection = true
            // "0" is what is sent for Self, and also for Family when there are no dependants or
            // none is selected; in those cases selectedGender keeps the last button choice.
            var selectedDependantID = "0"
            if(seatFor=="Family"){
                if(userDependants!=null && userDependants!!.size>0){
                    // Takes the first dependant flagged isSelected; the first entry is flagged on
                    // load, so with two dependants and no change, the first one's code and gender
                    // are sent.
                    val selectedDependant: Dependant? = userDependants!!.filter { it.isSelected }.firstOrNull()
                    if(selectedDependant!=null){
                        selectedDependantID = selectedDependant.code.toString()
                        selectedGender = selectedDependant.gender.toString()
                    }
                }
            }
            // Called before dismiss, so the host sees onDataSelection first and then
            // onBottomSheetDismiss(true, viewID).
            mListener?.onDataSelection(seatNo, viewID, viewHolder, selectedGender, seatFor, selectedDependantID)
            dismiss()
        }
    }
    override fun onClick(view: View) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from confirm, a swipe or a tap outside.
        mListener?.onBottomSheetDismiss(isValidSelection, viewID)
    }

    interface SeatDialogClickListener {
        fun onDataSelection(
            seatNo: String,
            viewID: Int,
            viewHolder: Bus_Ticket_Adapter.ViewHolder?,
            selectedGender: String,
            seatFor: String,
            selectedDependantID: String,
        )

        fun onBottomSheetDismiss(isValidSelection: Boolean, viewID: Int)
    }

    /**
     * Fills the grid from local storage first; with forceFullyGetFromServer false a non-empty
     * local list ends the call, otherwise it goes on to a server request.
     */
    fun getUserDependants(forceFullyGetFromServer: Boolean){
        // Skips all work when the fragment is not added, since requireContext would throw.
        if (isAdded) {
            try {
                val localDependants: UserDependantsResponse? = Utils.getLocalDependants(requireContext())
                if (localDependants != null && localDependants.userDependants != null && localDependants.userDependants.size > 0) {
                    userDependants = localDependants.userDependants
                    // Preselects the first dependant so a Family confirm always has a choice when
                    // the list is non-empty.
                    userDependants!![0].isSelected = true
                    val showDependantsAdapter = ShowDependantsAdapter(requireContext(), userDependants!!)
                    binding.rvDependants.adapter = showDependantsAdapter
                    binding.txtAddMpw.visibility = View.GONE
                    binding.rvDependants.visibility = View.VISIBLE
                    if (!forceFullyGetFromServer) return
                }
            } catch (e: Exception) {
                // A failure reading the local list is only logged; control falls through to the
                // server request.
                Log.e("TAG", "getUserDependants: $e")
            }
            val user: User = Utils.GET_USER_FROM_SHARED_PREFS(activity)
            // Builds a GET URL with the stored user's number as the query value.
            val url = Config.Base_Url_User_2 + "api/daewooauth/v2/checkdependants?userId=" + user.daewoo_no
            val dependantsRequest = object : JsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->
                try {
                    // Only replies with Success true are handled, and only while the fragment is
                    // still added, since the reply can arrive after the sheet is gone.
                    if (response != null && isAdded && response.optBoolean("Success")) {
                        val dependantsResponse: UserDependantsResponse? = Gson().fromJson(response.toString(), UserDependantsResponse::class.java)
                        if (dependantsResponse != null && dependantsResponse.userDependants != null && dependantsResponse.userDependants.size > 0) {
                            userDependants = dependantsResponse.userDependants
                            userDependants!![0].isSelected = true
                            val showDependantsAdapter = ShowDependantsAdapter(requireContext(), userDependants!!)
                            binding?.rvDependants?.adapter = showDependantsAdapter
                            binding?.txtAddMpw?.visibility = View.GONE
                            binding?.rvDependants?.visibility = View.VISIBLE
                            // Storing the reply lets the next opening fill the grid locally
                            // without a request.
                            Utils.saveDependantsToLocal(context,dependantsResponse)
                        }else{
                            // An empty or missing list shows the add link instead of the grid.
                            binding?.txtAddMpw?.visibility = View.VISIBLE
                            binding?.rvDependants?.visibility = View.GONE
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener {
                // Network errors show a slow-internet toast only while the fragment is still
                // added.
                if (isAdded) Utils.TOAST_ERROR_RESPONSE(requireContext(), "" + getString(R.string.slow_internet))
            }) {}
            // Allows 20 seconds per attempt, with Volley's default retry count and backoff.
            dependantsRequest.setRetryPolicy(DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            AppController.getInstance().addToRequestQueue(dependantsRequest)
        }
    }

    companion object {
        const val TAG="ShowSeatConfirmationDialog"
        private const val ARG_SEAT_NO = "seatNo"
        private const val ARG_VIEW_ID = "viewID"
        private const val ARG_VIEW_HOLDER = "viewHolder"

        /**
         * Only the seat number and view id go into the arguments; the view holder is set directly
         * on the new instance.
         */
        fun newInstance(seatNo: String,viewID:Int, viewHolder:Bus_Ticket_Adapter.ViewHolder?) =
            ShowSeatConfirmationDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_SEAT_NO, seatNo)
                    putInt(ARG_VIEW_ID, viewID)
                }
                this.viewHolder = viewHolder
            }
    }
}

/*
 * Bottom-sheet form that posts a dependant to the add or update endpoint, then re-reads the full
 * dependants list into local storage before closing. A save shows a progress dialog; a server
 * failure or network error dismisses it and keeps the sheet open, while success chains into
 * refreshLocalDependants, which closes both. When the sheet closes for any reason, onDismiss asks
 * the hosting DependantsActivity or parent ShowSeatConfirmationDialog to reload.
 */
package com.valreza.ticketing.sheets

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.ShowAddDependentSheetBinding
import com.valreza.ticketing.responses.Dependant
import com.valreza.ticketing.responses.UserDependantsResponse
import com.valreza.ticketing.ui.DependantsActivity
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Adds a family member, or edits `dependant` when isEdit is true.
 */
class ShowAddDependentSheet(val dependant: Dependant?, val isEdit: Boolean) : BottomSheetDialogFragment() {

    lateinit var binding: ShowAddDependentSheetBinding
    /**
     * Built in onViewCreated and null until then, so every use goes through ?.
     */
    private var pDialog: SweetAlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ShowAddDependentSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pDialog = SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        // Non-cancelable: Back cannot hide it while a save or refresh is pending.
        pDialog?.setCancelable(false)
        // Prefills from dependant even when isEdit is false; only isEdit decides whether the
        // update endpoint is used.
        if (dependant != null) {
            binding.edtName.setText(dependant.name)
            // A case-insensitive "F" checks Female; any other value, including null, checks Male.
            binding.rbFemale.isChecked = dependant.gender.equals("F", true)
            binding.rbMale.isChecked = !binding.rbFemale.isChecked
            binding.edtAge.setText(dependant.age)
            binding.edtCnic.setText(dependant.cnic)
            binding.edtPhone.setText(dependant.phone)
        }
        binding.btnSave.setOnClickListener { saveDependant() }
    }

    private fun saveDependant() {
        val user = Utils.GET_USER_FROM_SHARED_PREFS(requireContext())
        val name = binding.edtName.text.toString().trim()
        // Connectivity is checked before the name, so an offline user sees the network message
        // even with an empty form.
        if (!Utils.DETECT_INTERNET_CONNECTION(requireContext())) {
            Utils.TOAST_NO_INTERNET_CONNECTION(requireContext(), "" + resources.getString(R.string.no_internet_connection))
            return
        }
        // Name is the only field validated; age, CNIC and phone are sent trimmed and may be empty.
        if (name.isEmpty()) {
            Utils.TOAST_ERROR_RESPONSE(requireContext(), "" + resources.getString(R.string.enter_name))
            return
        }
        val body = JSONObject()
        // With no stored user the value is null, and JSONObject.put removes the key when given
        // null.
        body.put("userId", user?.daewoo_no)
        // code is sent only for updates, to identify which dependant to change.
        if (isEdit && dependant != null) body.put("code", dependant.code)
        body.put("name", name)
        body.put("gender", if (binding.rbFemale.isChecked) "F" else "M")
        body.put("age", binding.edtAge.text.toString().trim())
        body.put("cnic", binding.edtCnic.text.toString().trim())
        body.put("phone", binding.edtPhone.text.toString().trim())
        // Both conditions must hold for an update; isEdit with a null dependant falls back to add.
        val url = Config.Base_Url_User_2 + if (isEdit && dependant != null) "api/daewooauth/v2/updateDependant" else "api/daewooauth/v2/addDependant"
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.POST, url, body,
            Response.Listener<JSONObject> { response ->
                if (!isAdded) return@Listener
                // The server's Response text is shown whatever Success says.
                Utils.TOAST_ERROR_RESPONSE(requireContext(), "" + response.optString("Response"))
                // On success the progress dialog stays up through the follow-up fetch; on failure
                // it is dismissed and the form stays open for another try.
                if (response.optBoolean("Success")) refreshLocalDependants("" + user?.daewoo_no) else pDialog?.dismiss()
            }, Response.ErrorListener { pDialog?.dismiss() }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    private fun refreshLocalDependants(userId: String) {
        val request = object : JsonObjectRequest(Request.Method.GET, Config.Base_Url_User_2 + "api/daewooauth/v2/checkdependants?userId=" + userId, null,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                if (response.optBoolean("Success")) {
                    // Uses context rather than requireContext, so a detached sheet passes null
                    // instead of throwing.
                    Utils.saveDependantsToLocal(context, Gson().fromJson(response.toString(), UserDependantsResponse::class.java))
                }
                // Closes on success and on failure of the refresh alike, because the save itself
                // already succeeded.
                if (isAdded) dismiss()
            }, Response.ErrorListener {
                pDialog?.dismiss()
                if (isAdded) dismiss()
            }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Runs however the sheet closes, including a swipe without saving, so the host reloads even
     * when nothing changed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? DependantsActivity)?.loadDependants()
        (parentFragment as? ShowSeatConfirmationDialog)?.getUserDependants(false)
    }
}

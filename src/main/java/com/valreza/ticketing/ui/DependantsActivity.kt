/*
 * Lists the user's dependants from the server, caches them locally, and routes row actions to edit
 * or delete. A row click stores the dependant in selectedDependant and opens an option sheet,
 * whose onItemClick then opens the edit form for position 0 or deletes for any other position. Add
 * and edit go through ShowAddDependentSheet, whose dismissal calls loadDependants here, and a
 * delete that gets a server reply also reloads, so the list is refetched after each change.
 */
package com.valreza.ticketing.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.adapter.DepandantListAdapter
import com.valreza.ticketing.databinding.DependantsActivityBinding
import com.valreza.ticketing.interfaces.onEachDependantClick
import com.valreza.ticketing.responses.Dependant
import com.valreza.ticketing.responses.UserDependantsResponse
import com.valreza.ticketing.sheets.DependantClickOptionSheet
import com.valreza.ticketing.sheets.ShowAddDependentSheet
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils
import com.google.gson.Gson

import org.json.JSONObject

class DependantsActivity : AppCompatActivity(), onEachDependantClick, DependantClickOptionSheet.ItemClickListener {
    lateinit var binding: DependantsActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Set before the option sheet opens and read when it reports a choice; it stays set
     * afterwards.
     */
    private var selectedDependant: Dependant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DependantsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnAdd.setOnClickListener { ShowAddDependentSheet(null, false).show(supportFragmentManager, "ShowAddDependentSheet") }
        binding.rvList.layoutManager = LinearLayoutManager(this)
        loadDependants()
    }

    /**
     * Public because ShowAddDependentSheet calls it from onDismiss.
     */
    fun loadDependants() {
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        // With no stored user nothing is fetched and the list keeps whatever it showed before.
        if (user == null) return
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.GET, Config.Base_Url_User_2 + "api/daewooauth/v2/checkdependants?userId=" + user.daewoo_no, null,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                // Parsed even when Success is false, so an error body with no userDependants shows
                // as an empty list.
                val dependantsResponse = Gson().fromJson(response.toString(), UserDependantsResponse::class.java)
                val list = dependantsResponse?.userDependants ?: ArrayList()
                // Only a successful response overwrites the local copy.
                if (response.optBoolean("Success")) Utils.saveDependantsToLocal(this, dependantsResponse)
                // A new adapter each time replaces any previous list.
                binding.rvList.adapter = DepandantListAdapter(this, list)
                binding.txtNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }, Response.ErrorListener { pDialog?.dismiss() }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    override fun onEditDependantClicked(dependant: Dependant) {
        selectedDependant = dependant
        DependantClickOptionSheet(dependant).show(supportFragmentManager, DependantClickOptionSheet.TAG)
    }

    override fun onItemClick(itemPosition: Int) {
        // Ignores the choice if no row was selected first.
        val dependant = selectedDependant ?: return
        // Position 0 means edit; every other position deletes, with no confirmation step here.
        if (itemPosition == 0) {
            ShowAddDependentSheet(dependant, true).show(supportFragmentManager, "ShowAddDependentSheet")
        } else {
            deleteDependant(dependant)
        }
    }

    override fun onBottomSheetDismiss() {
    }

    private fun deleteDependant(dependant: Dependant) {
        val user = Utils.GET_USER_FROM_SHARED_PREFS(this)
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        val body = JSONObject()
        // A missing stored user leaves userId out, since JSONObject.put removes a key given null.
        body.put("userId", user?.daewoo_no)
        body.put("code", dependant.code)
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.POST, Config.Base_Url_User_2 + "api/daewooauth/v2/deleteDependant", body,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                Utils.TOAST_ERROR_RESPONSE(this, "" + response.optString("Response"))
                // Reloads after any server reply, even a failed one, but not after a network
                // error.
                loadDependants()
            }, Response.ErrorListener { pDialog?.dismiss() }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }
}

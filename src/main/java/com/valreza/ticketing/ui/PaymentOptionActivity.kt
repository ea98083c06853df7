/*
 * Fetches the available payment gateways once and lists each one as a plain text row. getGateways
 * appends the parsed entries to the gateways list, which the inner GatewayAdapter reads directly,
 * then refreshes the adapter and shows or hides the no-data text.
 */
package com.valreza.ticketing.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valreza.ticketing.AppController
import com.valreza.ticketing.R
import com.valreza.ticketing.databinding.PaymentOptionActivityBinding
import com.valreza.ticketing.model.PaymentGateway
import com.valreza.ticketing.utils.Config
import com.valreza.ticketing.utils.Utils

import org.json.JSONObject

class PaymentOptionActivity : AppCompatActivity() {
    lateinit var binding: PaymentOptionActivityBinding
    private var pDialog: SweetAlertDialog? = null
    /**
     * Shared with GatewayAdapter, which as an inner class reads this list directly; it is only
     * appended to, by the one fetch in onCreate.
     */
    private val gateways = ArrayList<PaymentGateway>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PaymentOptionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        pDialog?.setCancelable(false)
        binding.btnBack.setOnClickListener { finish() }
        binding.rvList.layoutManager = LinearLayoutManager(this)
        // Attached before the fetch while the list is still empty; notifyDataSetChanged redraws it
        // later.
        binding.rvList.adapter = GatewayAdapter()
        getGateways()
    }

    private fun getGateways() {
        if (!Utils.DETECT_INTERNET_CONNECTION(this)) {
            // Without a connection the fetch is skipped and the no-data text keeps its layout
            // visibility.
            Utils.TOAST_NO_INTERNET_CONNECTION(this, "" + resources.getString(R.string.no_internet_connection))
            return
        }
        pDialog?.show()
        val request = object : JsonObjectRequest(Request.Method.GET, Config.Base_Url_Phone_API_2 + "api/payment/getGateways", null,
            Response.Listener<JSONObject> { response ->
                pDialog?.dismiss()
                val array = response.optJSONArray("Response")
                // A false Success or a missing array adds nothing, so the no-data text is shown
                // below.
                if (response.optBoolean("Success") && array != null) {
                    for (i in 0 until array.length()) {
                        val gateway = array.getJSONObject(i)
                        // Each entry keeps the id, name, image, loading text and URL; optString
                        // turns missing keys into empty strings.
                        gateways.add(PaymentGateway(gateway.optString("gatewayId"), gateway.optString("gatewayName"), gateway.optString("gatewayImage"),
                            gateway.optString("gatewayLoadingText"), gateway.optString("gatewayURL")))
                    }
                }
                binding.rvList.adapter?.notifyDataSetChanged()
                binding.txtNoData.visibility = if (gateways.isEmpty()) View.VISIBLE else View.GONE
            }, Response.ErrorListener {
                pDialog?.dismiss()
                // A network error shows the no-data text and leaves the list empty.
                binding.txtNoData.visibility = View.VISIBLE
            }) {}
        request.retryPolicy = DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance().addToRequestQueue(request)
    }

    inner class GatewayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are TextViews built in code, and these padding values are in pixels.
            val row = TextView(parent.context)
            row.setPadding(32, 24, 32, 24)
            return object : RecyclerView.ViewHolder(row) {}
        }

        /**
         * Each row shows the gateway name with its loading text on a second line; the id, image
         * and URL are not shown here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = gateways[position].getGatewayName() + "\n" + gateways[position].getGatewayLoadingText()
        }

        /**
         * Follows the shared list, so rows appear only after a response has been parsed.
         */
        override fun getItemCount(): Int = gateways.size
    }
}

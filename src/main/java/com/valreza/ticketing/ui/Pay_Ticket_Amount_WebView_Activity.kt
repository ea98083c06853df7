/*
 * Each page start shows the progress dialog and each page finish hides it, so redirects during the
 * payment show it again.
 */
package com.valreza.ticketing.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.valreza.ticketing.databinding.ActivityPayTicketAmountWebViewBinding

/**
 * Shows the card payment page the server returned (extra "web_url") in a WebView.
 */
class Pay_Ticket_Amount_WebView_Activity : AppCompatActivity() {
    lateinit var binding: ActivityPayTicketAmountWebViewBinding
    private var pDialog: SweetAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayTicketAmountWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog?.progressHelper?.barColor = Color.parseColor("#3949AB")
        pDialog?.titleText = "Please Wait ..."
        // Cancelable here, so the user can close the spinner while a slow page loads.
        pDialog?.setCancelable(true)

        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Skipped when the activity is finishing, so no dialog is shown on a closing
                // screen.
                if (!isFinishing) pDialog?.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Checked first, because the dialog may already be closed, for example after the
                // user cancelled it.
                if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
            }
        }
        val url = intent.getStringExtra("web_url")
        // With no URL extra, the WebView stays blank.
        if (url != null) binding.webView.loadUrl(url)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Dismissed before destruction, so a dialog left open by an unfinished page does not
        // outlive its window.
        if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
        super.onDestroy()
    }
}

/*
 * A yes/no choice screen: either button opens Initial_Refunds_Activity with a boolean "flage"
 * extra, true for yes and false for no, and the back button uses the default back handling.
 */
package com.valreza.ticketing.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valreza.ticketing.databinding.ActivityRefundBinding

class RefundOptions : AppCompatActivity() {
    lateinit var binding: ActivityRefundBinding



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRefundBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This screen is not finished after launching, so leaving the refund screen returns here.
        binding.btnYes.setOnClickListener {
            startActivity(Intent(this, Initial_Refunds_Activity::class.java).putExtra("flage",true))
        }

        binding.btnNo.setOnClickListener {
            startActivity(Intent(this, Initial_Refunds_Activity::class.java).putExtra("flage",false))
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
    }



    public override fun onBackPressed() {
        super.onBackPressed()
    }
}

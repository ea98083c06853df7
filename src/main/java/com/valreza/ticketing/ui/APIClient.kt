/*
 * Builds a new Retrofit instance on every call, converting bodies with Gson and posting each
 * callback to the main thread through a Handler on the main Looper.
 */
package com.valreza.ticketing.ui

import android.os.Handler
import android.os.Looper
import com.valreza.ticketing.utils.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    @JvmStatic
    fun getClient(): Retrofit {
        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(Config.server("https://api.coachline.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
    }
}

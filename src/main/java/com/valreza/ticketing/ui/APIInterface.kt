// GET api/platform/checkVersion/{platform}/{pass}   ({pass} encoded: it ends with "/", e.g. "12345/" or "-1/")
package com.valreza.ticketing.ui

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface APIInterface {
    @GET("api/platform/checkVersion/{platform}/{pass}")
    fun getPosts(@Path("platform") a: String, @Path(value = "pass", encoded = true) passNumber: String): Call<LoginResponse>
}

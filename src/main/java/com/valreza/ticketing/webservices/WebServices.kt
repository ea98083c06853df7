/*
 * Builds the endpoint URLs and the form-field maps for the backend. Every URL starts from the base
 * address that Config.server yields for the given default. Login, top-up and order-history calls
 * are sent as field maps, while the user update puts its values into the query string.
 */
package com.valreza.ticketing.webservices

import android.content.Context
import com.valreza.ticketing.utils.Config
import java.net.URLEncoder

// The older form-POST API: one service URL, the operation named by the "method" parameter
object WebServices {
    /**
     * This is a getter, not a stored value, so Config.server is asked again each time a URL is
     * built.
     */
    private val base: String get() = Config.server("https://api.coachline.example/")

    @JvmStatic
    fun BASE_URL(ctx: Context?): String = base + "api/service"

    @JvmStatic
    fun LOGIN_USER(ctx: Context?): String = base + "api/service/login"

    /**
     * Each value is form-encoded, so "Ali Raza" goes out as "Ali+Raza". A null email is sent as
     * the text "nil".
     */
    @JvmStatic
    fun UPDATE_USER(ctx: Context?, daewooNo: String, name: String, cell: String, email: String?, userType: String): String =
        base + "api/daewooauth/v2/updateUser?userId=" + enc(daewooNo) + "&name=" + enc(name) +
                "&mobile=" + enc(cell) + "&email=" + enc(email ?: "nil") + "&userType=" + enc(userType)

    @JvmStatic
    fun ATTRIBUTE_LOGIN_USER(method: String, pdmNo: String, password: String, platform: String, token: String, encrypted: String): Map<String, String> =
        hashMapOf("method" to method, "pdmNo" to pdmNo, "password" to password, "platform" to platform,
            "token" to token, "encrypted" to encrypted)

    @JvmStatic
    fun ATTRIBUTE_JAZZ_CASH_TOP_UP(method: String, mobile: String, userId: String, platform: String, amount: Int, userType: String): Map<String, String> =
        hashMapOf("method" to method, "mobile" to mobile, "userId" to userId, "platform" to platform,
            "amount" to amount.toString(), "userType" to userType)

    @JvmStatic
    fun ATTRIBUTE_ORDER_HISTORY(method: String, platform: String, userId: String): Map<String, String> =
        hashMapOf("method" to method, "platform" to platform, "userId" to userId)

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
}

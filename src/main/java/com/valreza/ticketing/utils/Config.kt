/*
 * Resolves every base URL through server(), which lets one JVM system property redirect all hosts
 * at once. The URL getters compute their value on each access, so a property set later still takes
 * effect.
 */
package com.valreza.ticketing.utils

object Config {
    // JVM system property that replaces every production host (e.g. "http://127.0.0.1:8089/")
    const val SERVER_PROPERTY = "coachline.server"

    /**
     * Returns the production URL when the property is unset or empty. Otherwise it uses the
     * property, adding a trailing slash when missing so that paths like "api/..." join correctly.
     */
    @JvmStatic
    fun server(production: String): String {
        val value = System.getProperty(SERVER_PROPERTY)
        if (value.isNullOrEmpty()) return production
        return if (value.endsWith("/")) value else "$value/"
    }

    @JvmStatic
    val Base_Url_Phone_API_2: String get() = server("https://api.coachline.example/")

    @JvmStatic
    val Base_Url_User_2: String get() = server("https://api.coachline.example/")

    @JvmStatic
    val Base_Url_History: String get() = server("https://history.coachline.example/")

    @JvmStatic
    val Base_Url_Tracking: String get() = server("https://tracking.example/")

    /**
     * Built on Base_Url_Phone_API_2, so it follows the same override.
     */
    @JvmStatic
    val GET_BANNERS_URL: String get() = Base_Url_Phone_API_2 + "api/terminal/getBanners"

    @JvmStatic
    val CARGO_TRACKING_URL: String get() = Base_Url_Tracking + "api/cargo/getTracking"

    @JvmStatic
    val SEARCH_HISTORY_URL: String get() = Base_Url_History + "api/history/get"

    /**
     * Mutable globals with no defined owner: any code can set or read them at any time.
     */
    @JvmStatic
    var Book_Code: String = ""

    @JvmStatic
    var IS_TO_BUY: String = ""

    @JvmStatic
    var BK_MSG: String? = null
}

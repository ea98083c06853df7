/*
 * Exposes the app-settings endpoint URL, appended to Config's base URL on each read.
 */
package com.valreza.ticketing

import com.valreza.ticketing.utils.Config

object AppUtils {
    @JvmStatic
    val settingUrl: String get() = Config.Base_Url_Phone_API_2 + "api/settings/getAppSettings"
}

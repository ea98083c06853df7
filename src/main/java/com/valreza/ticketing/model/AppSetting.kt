/*
 * Immutable setting record holding an int id, an int value and a message.
 */
package com.valreza.ticketing.model

class AppSetting(val settingId: Int, val settingValue: Int, val settingMessage: String)

/*
 * Holds a parsed login reply: a success flag, a session status and a list of platform entries.
 */
package com.valreza.ticketing.ui

// JSON: {"Success": true, "SessionStatus": "1", "array": [{"PlatformVersion": "182", "PlatformActive": "1", "platformMessage": ""}]}
class LoginResponse {
    var Success: Boolean = false
    var SessionStatus: String? = null
    private var array: List<Platform>? = null

    fun isSuccess(): Boolean = Success
    /**
     * Never returns null; an absent array yields an empty list.
     */
    fun getArray(): List<Platform> = array ?: emptyList()

    class Platform {
        var PlatformVersion: String = ""
        var PlatformActive: String? = null
        var platformMessage: String? = null
    }
}

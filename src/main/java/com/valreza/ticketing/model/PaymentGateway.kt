/*
 * Read-only gateway record exposed through explicit getters. Only getGatewayId is non-null,
 * turning a missing id into an empty string, while the other getters may return null.
 */
package com.valreza.ticketing.model

// Gson model too (keys gatewayId, gatewayName, gatewayImage, gatewayLoadingText, gatewayURL)
class PaymentGateway(
    private val gatewayId: String?,
    private val gatewayName: String?,
    private val gatewayImage: String?,
    private val gatewayLoadingText: String?,
    private val gatewayURL: String?
) {
    fun getGatewayId(): String = gatewayId ?: ""
    fun getGatewayName(): String? = gatewayName
    fun getGatewayImage(): String? = gatewayImage
    fun getGatewayLoadingText(): String? = gatewayLoadingText
    fun getGatewayURL(): String? = gatewayURL
}

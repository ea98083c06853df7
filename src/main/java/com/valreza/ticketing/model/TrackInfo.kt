/*
 * Immutable holder of a barcode number, activity time and status.
 */
package com.valreza.ticketing.model

class TrackInfo(val barcodeNo: String, val activityDateTime: String, val activityStatus: String)

/*
 * Mutable holder of one consignment's text fields, all nullable and null until assigned;
 * Utils2.infos keeps a list of them.
 */
package com.valreza.ticketing.model

class Consignment_Info {
    var consignmentNumber: String? = null
    var bookingDateTime: String? = null
    var senderName: String? = null
    var receiverName: String? = null
    var sourceTerminal: String? = null
    var depart_terminal: String? = null
    var arrival_terminal: String? = null
    var customerGroup: String? = null
}

/*
 * Declares an empty class with no properties or methods.
 */
package com.valreza.ticketing.model

class Ticket_Qr_Information

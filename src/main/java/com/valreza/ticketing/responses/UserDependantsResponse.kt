/*
 * Gson wrapper for the userDependants list; DependantsActivity treats null as empty.
 */
package com.valreza.ticketing.responses

class UserDependantsResponse(val userDependants: ArrayList<Dependant>? = null)

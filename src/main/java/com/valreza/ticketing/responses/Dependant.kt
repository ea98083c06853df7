package com.valreza.ticketing.responses

// Gson model (keys code, name, gender "M"/"F", age, cnic, phone); isSelected is client-side only
class Dependant {
    var code: String? = null
    var name: String? = null
    var gender: String? = null
    var age: String? = null
    var cnic: String? = null
    var phone: String? = null

    @Transient
    var isSelected: Boolean = false
}

package com.valreza.ticketing.model

// Home menu entry; image is a drawable resource id
class Item(val title: String?, val image: Int)

/*
 * Three mutable static lists shared between screens: consignment records, item details and track
 * entries. Each starts empty, and assigning a new list replaces it for every reader.
 */
package com.valreza.ticketing

import com.valreza.ticketing.model.Consignment_Info
import com.valreza.ticketing.model.ItemDetails_Info
import com.valreza.ticketing.model.TrackInfo

// Cargo tracking result handed from CargoActivity to Cargo_Track_Activity
object Utils2 {
    @JvmStatic
    var infos: ArrayList<Consignment_Info> = ArrayList()

    @JvmStatic
    var TrackingTableList: ArrayList<ItemDetails_Info> = ArrayList()

    @JvmStatic
    var ActivityTableList: ArrayList<TrackInfo> = ArrayList()
}

// Stand-in for AMap's search points and places (com.amap.api.services.core; the real SDK is not used here).
package com.amap.api.services.core

import android.location.Address

data class LatLonPoint(val latitude: Double, val longitude: Double)

class PoiItem(
    val title: String,
    val cityName: String,
    val adName: String,
    val snippet: String,
    val latLonPoint: LatLonPoint,
) {
    /** The place a host geocoder answer stands for. */
    constructor(address: Address) : this(
        address.featureName ?: address.getAddressLine(0) ?: "",
        address.locality ?: "",
        address.subLocality ?: "",
        address.getAddressLine(0) ?: "",
        LatLonPoint(address.latitude, address.longitude),
    )
}

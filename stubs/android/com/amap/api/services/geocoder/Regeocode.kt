// Stand-in for AMap's geocoder queries and results (com.amap.api.services.geocoder; the real SDK is not used here).
package com.amap.api.services.geocoder

import android.location.Address
import com.amap.api.services.core.LatLonPoint

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

/** The address at a point; the city code is the city's name here. */
class RegeocodeAddress(val formatAddress: String, val city: String, val district: String, val cityCode: String) {
    /** From a host geocoder answer; null gives empty fields. */
    constructor(address: Address?) : this(
        address?.getAddressLine(0) ?: "",
        address?.locality ?: "",
        address?.subLocality ?: "",
        address?.locality ?: "",
    )
}

/** The result of a forward geocode, which the app never asks for. */
class GeocodeResult

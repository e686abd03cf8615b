/*
 * Receives a successful location result: latitude, longitude and city.
 */
package com.dorraro.rccx.listener

interface LocationView {

    /*** 获取到定位信息*/
    fun onLocationSuccess(lat: Double, lng: Double, city: String)
}

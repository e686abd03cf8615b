/*
 * Gson target for the received-orders answer: the envelope's code and msg with a list of orders,
 * whose fields default to empty text or 0.
 */
package com.dorraro.rccx.bean

/** Orders a driver has received; f_latlng and t_latlng are "lat,lng". */
class DriverOrderReceivedBean(var code: Int = 0, var msg: String = "", var data: MutableList<DataBean> = ArrayList()) {
    /**
     * One order; status picks the adapters' buttons, and status_txt is the label shown.
     */
    class DataBean(
        var id: String = "",
        var from: String = "",
        var to: String = "",
        var f_latlng: String = "",
        var t_latlng: String = "",
        var order_time: String = "",
        var nums: String = "",
        var amount: String = "",
        var status: Int = 0,
        var status_txt: String = "",
        var nickname: String = "",
        var mobile: String = ""
    )
}

package com.dorraro.rccx.bean

/** Open trips: passengers' trips for drivers, drivers' trips (with seats left in surplus) for passengers. */
class ItineraryBean(var code: Int = 0, var msg: String = "", var data: MutableList<DataBean> = ArrayList()) {
    class DataBean(
        var id: String = "",
        var from: String = "",
        var to: String = "",
        var order_time: String = "",
        var nums: String = "",
        var surplus: String = "",
        var unit_price: String = "",
        var amount: String = "",
        var distance: String = "",
        var remark: String = "",
        var status: Int = 0,
        var status_txt: String = "",
        var nickname: String = ""
    )
}

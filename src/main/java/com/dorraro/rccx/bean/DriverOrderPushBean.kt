package com.dorraro.rccx.bean

/** A driver's published trips; nums is the seats offered, surplus the seats left. */
class DriverOrderPushBean(var code: Int = 0, var msg: String = "", var data: MutableList<DataBean> = ArrayList()) {
    class DataBean(
        var id: String = "",
        var from: String = "",
        var to: String = "",
        var order_time: String = "",
        var nums: String = "",
        var surplus: String = "",
        var unit_price: String = "",
        var amount: String = "",
        var status: Int = 0,
        var status_txt: String = ""
    )
}

package com.dorraro.rccx.bean

/** An order's detail; driver_id is the car number, cl_images the car pictures. */
class OrderDetailBean(var code: Int = 0, var msg: String = "", var data: DataBean = DataBean()) {
    class DataBean(
        var order_sn: String = "",
        var status_txt: String = "",
        var order_time: String = "",
        var amount: String = "",
        var distance: String = "",
        var from: String = "",
        var to: String = "",
        var driver_name: String = "",
        var driver_mobile: String = "",
        var driver_id: String = "",
        var cl_images: MutableList<String> = ArrayList()
    )
}

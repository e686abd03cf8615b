/*
 * Gson target for a passenger's orders inside the code and msg envelope.
 */
package com.dorraro.rccx.bean

/** A passenger's orders; is_pay is 1 once paid. */
class MyOrderReserveCarBean(var code: Int = 0, var msg: String = "", var data: MutableList<DataBean> = ArrayList()) {
    /**
     * One order; status and is_pay decide MyOrderReserveCarAdapter's buttons, and amount is the
     * fee passed to pay.
     */
    class DataBean(
        var id: String = "",
        var from: String = "",
        var to: String = "",
        var order_time: String = "",
        var nums: String = "",
        var amount: String = "",
        var status: Int = 0,
        var status_txt: String = "",
        var is_pay: Int = 0
    )
}

/*
 * Answer envelope with a list of messages; MessageAdapter reads is_read 1 as read.
 */
package com.dorraro.rccx.bean

class MessageBean(var code: Int = 0, var msg: String = "", var data: MutableList<DataBean> = ArrayList()) {
    class DataBean(
        var id: String = "",
        var title: String = "",
        var content: String = "",
        var create_time: String = "",
        var is_read: Int = 0
    )
}

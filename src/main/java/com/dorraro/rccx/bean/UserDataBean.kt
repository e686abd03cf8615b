package com.dorraro.rccx.bean

/** The user's profile; type "2" is a driver. */
class UserDataBean(var code: Int = 0, var msg: String = "", var data: DataBean = DataBean()) {
    class DataBean(
        var nickname: String = "",
        var header_img: String = "",
        var mobile: String = "",
        var type: String = "",
        var balance: String = ""
    )
}

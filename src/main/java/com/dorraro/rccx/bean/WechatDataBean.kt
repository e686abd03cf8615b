package com.dorraro.rccx.bean

/** The fields of a WeChat PayReq as the server signs them. */
class WechatDataBean(
    var appid: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var noncestr: String = "",
    var timestamp: String = "",
    var `package`: String = "",
    var sign: String = ""
)

/*
 * Answer envelope with only code and msg, and no data.
 */
package com.dorraro.rccx.bean

class ShopBossBean(var code: Int = 0, var msg: String = "")

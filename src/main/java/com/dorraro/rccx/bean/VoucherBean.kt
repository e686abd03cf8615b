/*
 * A voucher's title, money and expiry date, all held as text.
 */
package com.dorraro.rccx.bean

class VoucherBean(var title: String, var money: String, var date: String)

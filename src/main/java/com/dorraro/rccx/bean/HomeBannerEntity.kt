/*
 * Answer envelope whose data is a list of BannerBean entries.
 */
package com.dorraro.rccx.bean

class HomeBannerEntity(var code: Int = 0, var msg: String = "", var data: MutableList<BannerBean> = ArrayList())

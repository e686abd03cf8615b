package com.dorraro.rccx.bean

/** A banner entry of the shop and the home page. */
class BannerBean(var id: String = "", var image: String = "", var url: String = "")

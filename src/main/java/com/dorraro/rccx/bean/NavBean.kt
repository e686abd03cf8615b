package com.dorraro.rccx.bean

/** An entry of the profile drawer: shown title, click key and icon. */
class NavBean(var title: String, var type: String, var icon: Int)

package com.dorraro.rccx.bean

/** This month's sign-in: day_list holds the signed days; dayList is the grid the screen builds. */
class SignDayBean(var code: Int = 0, var msg: String = "", var data: DataBean = DataBean()) {
    class DataBean(
        var issign: String = "",
        var total_day: String = "",
        var add_days: String = "",
        var day_list: MutableList<String> = ArrayList(),
        var dayList: MutableList<DayBean> = ArrayList()
    ) {
        class DayBean(var isSign: Boolean = false, var day: String = "")
    }
}

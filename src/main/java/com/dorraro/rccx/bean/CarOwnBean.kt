package com.dorraro.rccx.bean

/**
 * The car-owner application; data is null while the user has none. Status 1 pending, 2 passed,
 * 3 refused (a new code is needed).
 */
class CarOwnBean(var code: Int = 0, var msg: String = "", var data: DataBean? = null) {
    class DataBean(
        var name: String = "",
        var mobile: String = "",
        var car_number: String = "",
        var status: Int = 0,
        var admin_note: String? = null,
        var sfz_images: MutableList<String> = ArrayList(),
        var jsz_image: MutableList<String> = ArrayList(),
        var xsz_image: MutableList<String> = ArrayList(),
        var cl_images: MutableList<String> = ArrayList()
    )
}

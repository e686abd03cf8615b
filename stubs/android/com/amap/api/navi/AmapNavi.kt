// Stand-in for AMap's navigation page (com.amap.api.navi; the real SDK is not used here): records route requests.
package com.amap.api.navi

import android.content.Context
import com.amap.api.maps.model.Poi

enum class AmapNaviType { DRIVER }

class AmapNaviParams(val start: Poi?, val ways: List<Poi>?, val end: Poi?, val type: AmapNaviType)

class AmapNaviPage private constructor() {
    /** The last route asked for; no navigator runs here. */
    var lastParams: AmapNaviParams? = null
        private set

    fun showRouteActivity(context: Context?, params: AmapNaviParams, callback: Any?) {
        lastParams = params
    }

    companion object {
        private val instance = AmapNaviPage()

        @JvmStatic
        fun getInstance() = instance
    }
}

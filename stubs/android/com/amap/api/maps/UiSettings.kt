// Stand-in for AMap's UiSettings (the real SDK is not used here).
package com.amap.api.maps

class UiSettings {
    var isZoomControlsEnabled = true

    /** Moves the map logo; this stand-in draws no logo. */
    fun setLogoBottomMargin(margin: Int) {}
}

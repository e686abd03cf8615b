// Stand-in for AMap's map model classes (com.amap.api.maps.model; the real SDK is not used here).
package com.amap.api.maps.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

data class Poi(val name: String, val coordinate: LatLng, val poiId: String)

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /** Draws [view], measured at its wanted size, into a bitmap. */
    @JvmStatic
    fun fromView(view: View): BitmapDescriptor {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(maxOf(1, view.measuredWidth), maxOf(1, view.measuredHeight), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor(bitmap)
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
}

/** A marker placed on the map by [com.amap.api.maps.AMap.addMarker]. */
class Marker(val options: MarkerOptions) {
    val position get() = options.position
}

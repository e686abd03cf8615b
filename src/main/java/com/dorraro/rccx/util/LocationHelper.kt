package com.dorraro.rccx.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorraro.rccx.listener.LocationView
import com.dorraro.rccx.model.UserInfo
import java.io.IOException
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Locates through the device's LocationManager (last known position first, else a fresh fix) and
 * names the place with its Geocoder off the main thread. Each fix is stored in UserInfo (latitude,
 * longitude, city, district, address) and then reported to the [LocationView]. With [once] only one fix is taken;
 * otherwise fixes keep coming until the activity is destroyed. Without the location permission
 * nothing happens.
 */
class LocationHelper private constructor(
    private val activity: AppCompatActivity,
    private val once: Boolean,
    private val view: LocationView
) : LocationListener {

    private val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    companion object {
        fun init(activity: AppCompatActivity, once: Boolean, view: LocationView) = LocationHelper(activity, once, view)
    }

    fun start() {
        try {
            val enabled = manager.getProviders(true)
            val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER).filter { it in enabled }
            val last = providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
            if (last != null) {
                onLocationChanged(last)
                if (once) return
            }
            val provider = providers.firstOrNull() ?: return
            if (once) {
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper())
            } else {
                manager.requestLocationUpdates(provider, 5000L, 10f, this, Looper.getMainLooper())
            }
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) manager.removeUpdates(this)
            })
        } catch (e: SecurityException) {
        }
    }

    /** Names the place off the main thread, then stores and reports the fix on it. */
    override fun onLocationChanged(location: Location) {
        val lat = location.latitude
        val lng = location.longitude
        thread {
            val address = try {
                Geocoder(activity, Locale.CHINA).getFromLocation(lat, lng, 1)?.firstOrNull()
            } catch (e: IOException) {
                null
            }
            activity.runOnUiThread { if (!activity.isDestroyed) report(lat, lng, address) }
        }
    }

    /** Without a place name the earlier city, district and address stay. */
    private fun report(lat: Double, lng: Double, address: Address?) {
        val info = UserInfo.getInstance()
        info.latitude = lat.toString()
        info.longitude = lng.toString()
        if (address != null) {
            info.city = address.locality ?: ""
            info.district = address.subLocality ?: ""
            info.address = address.getAddressLine(0) ?: address.featureName ?: ""
        }
        view.onLocationSuccess(lat, lng, info.city)
    }
}

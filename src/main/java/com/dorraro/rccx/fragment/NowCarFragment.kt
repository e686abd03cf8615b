/*
 * Hosts an AMap map that centres on the user's position. init builds a TextureMapView inside the
 * layout's frame, turns off zoom controls, seeds the coordinates from UserInfo, requests the home
 * banner and starts a location lookup. Each location fix, from init or from a tap on the
 * myLocation button, stores the coordinates as strings and calls moveCamera, which clears the map,
 * moves the camera to zoom 18 and adds a single marker drawn from a layout. The lifecycle
 * overrides forward onResume, onPause, onDestroy and onSaveInstanceState to the map view, which
 * keeps its rendering in step with the fragment.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.MainTabBean
import com.dorraro.rccx.listener.LocationView
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.util.LocationHelper

class NowCarFragment : BaseFragment(),View.OnClickListener {

    /**
     * Created in init and then used by every lifecycle forward below.
     */
    private lateinit var mapView: TextureMapView
    /**
     * These fallbacks apply only until init reads the stored position from UserInfo; each fix
     * overwrites them before its camera move.
     */
    private var currentLng = "118.18054050"
    private var currentLat = "24.49167367"
    private val tabList = ArrayList<MainTabBean>()
    private lateinit var aMap: AMap
    /**
     * Rebuilt from currentLat and currentLng on every moveCamera call.
     */
    private lateinit var centerLatLng: LatLng

    override fun init() {
        requireView().findViewById<ImageView>(R.id.myLocation).setOnClickListener(this)
        mapView = TextureMapView(mContext)
        // The fragment's saved state is handed to the map view so it can restore itself.
        mapView.onCreate(savedInstanceState)
        // The map view only appears once it is added to the frame in the layout.
        requireView().findViewById<FrameLayout>(R.id.map_frameLayout).addView(mapView)
        aMap = mapView.map
        val uiSettings = aMap.uiSettings
        uiSettings?.isZoomControlsEnabled = false
        uiSettings?.setLogoBottomMargin(-50)
        currentLat = UserInfo.instance.latitude
        currentLng = UserInfo.instance.longitude

        // The banner request starts before the first fix and does not wait for it.
        getData()
        LocationHelper.init(requireActivity() as AppCompatActivity, true, object : LocationView {
            override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
                currentLat = lat.toString()
                currentLng = lng.toString()
                moveCamera()
            }
        }).start()

    }


    private fun moveCamera() {
        // The position of the last fix (or the stored one).
        centerLatLng = LatLng(currentLat.toDouble(), currentLng.toDouble())
        // Clearing first removes the previous marker, so each move leaves only one marker on the
        // map.
        aMap.clear()
        // Zoom level 18 is applied on every move, resetting any zoom the user chose.
        aMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        centerLatLng,
                        18f
                )
        )
        val options = MarkerOptions()
        options.position(centerLatLng)
        // The marker is a layout view with a dot and a title, turned into a bitmap by fromView
        // below.
        val markerView = View.inflate(mContext, R.layout.layout_marker_address, null)
        markerView.findViewById<ImageView>(R.id.ivDot).setImageResource(R.mipmap.ic_location_dot)
        val tvTitle = markerView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "从这里上车"

        options.icon(BitmapDescriptorFactory.fromView(markerView))
        // Anchor 0.5, 0.5 puts the centre of the marker view on the coordinate, not its bottom
        // edge.
        options.anchor(0.5f, 0.5f)
        aMap.addMarker(options)
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {

            }

            override fun onCameraChangeFinish(position: CameraPosition) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The map view is resumed after the fragment so it redraws while visible.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map view add its own state to the same bundle.
        mapView.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_now
    }

    override fun onClick(v: View) {
        // The match is by view identity, comparing the clicked view with the one found by id.
        when (v) {
            requireView().findViewById<ImageView>(R.id.myLocation)->{
                // Each tap starts a new location lookup whose fix recentres the map in the same
                // way as the one in init.
                LocationHelper.init(requireActivity() as AppCompatActivity, true, object : LocationView {
                    override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
                        currentLat = lat.toString()
                        currentLng = lng.toString()
                        moveCamera()
                    }
                }).start()
            }
        }
    }

    private fun getData() {
        // Passes this fragment so the callback can show its failure toast on it.
        HttpHelper.getHomeBanner(HomeBannerCallback(this))
    }



}

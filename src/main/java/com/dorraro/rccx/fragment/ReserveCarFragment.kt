/*
 * Lets the user pick a ride's start and end on an embedded AMap map, then opens the reservation
 * screen with both. After each location fix, moveCamera centres the map and installs a camera
 * listener. When the camera settles, the listener runs a reverse-geocode of the centre, and the
 * first nearby POI becomes the start address. Start and end come back from MapAddressActivity
 * under request codes 1 and 2. A code-2 result bundles all start and end fields into JSON for
 * PassengerReserveCarActivity. The onlyMove flag, shared between onActivityResult and the camera
 * listener, stops a programmatic jump from replacing a start the user has just picked.
 */
package com.dorraro.rccx.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dorraro.rccx.R
import com.dorraro.rccx.activity.DriverItineraryCenterActivity
import com.dorraro.rccx.activity.MapAddressActivity
import com.dorraro.rccx.activity.PassengerReserveCarActivity
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.MainTabBean
import com.dorraro.rccx.listener.LocationView
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.util.LocationHelper
import com.dorraro.rccx.util.setVisibility

import org.json.JSONObject

//预定车辆
class ReserveCarFragment : BaseFragment(), View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Built in code in init rather than inflated, so its onResume, onPause, onDestroy and
     * onSaveInstanceState are forwarded by hand from the matching fragment callbacks.
     */
    private lateinit var mapView: TextureMapView
    private lateinit var aMap: AMap
    private lateinit var geoCoderSearch: GeocodeSearch
    /**
     * Only the camera-finish listener assigns it, so it must be set before getAddress or
     * onRegeocodeSearched read it.
     */
    private lateinit var centerPoint: LatLonPoint
    /**
     * Start fields are seeded from UserInfo by getData. They are later replaced either by a code-1
     * picker result or by the first POI near the map centre, whichever arrives last; coordinates
     * are kept as decimal strings.
     */
    private var startAddress = ""
    private var startDistrict = ""
    private var startCity = ""
    private var startLat = ""
    private var startLng = ""
    /**
     * End fields are filled only from a code-2 picker result and are sent on straight away.
     */
    private var endAddress = ""
    private var endDistrict = ""
    private var endCity = ""
    private var endLat = ""
    private var endLng = ""
    /**
     * One-shot flag: when true, the next camera-finish skips the address lookup, and every
     * camera-finish resets it to false.
     */
    private var onlyMove = false
    /**
     * Overwritten from UserInfo in init, then from each fix before its camera move.
     */
    private var currentLat = "24.49167367"
    private var currentLng = "118.18054050"
    private lateinit var centerLatLng: LatLng
    private val tabList = ArrayList<MainTabBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_reserve
    }

    /**
     * The geocoder listener is attached before any search can run, and mapView.onCreate runs
     * before the view is added. Both buttons follow UserInfo.haveCar for visibility, and the start
     * label shows the stored UserInfo address until a POI result replaces it.
     */
    override fun init() {
        geoCoderSearch = GeocodeSearch(mContext)
        geoCoderSearch.setOnGeocodeSearchListener(this)
        setVisibility(view!!.findViewById<LinearLayout>(R.id.vNowCar), UserInfo.getInstance().haveCar)
        setVisibility(view!!.findViewById<LinearLayout>(R.id.vReserveCar), UserInfo.getInstance().haveCar)
        view!!.findViewById<LinearLayout>(R.id.vNowCar).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.vReserveCar).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvStartAddress).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvEndAddress).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.vMyLocation).setOnClickListener(this)
        mapView = TextureMapView(mContext)
        mapView.onCreate(savedInstanceState)
        view!!.findViewById<FrameLayout>(R.id.map_frameLayout).addView(mapView)
        aMap = mapView.map
        val uiSettings = aMap.uiSettings
        uiSettings?.isZoomControlsEnabled = false
        uiSettings?.setLogoBottomMargin(-50)//隐藏logo
        currentLat = UserInfo.getInstance().latitude
        currentLng = UserInfo.getInstance().longitude
        view!!.findViewById<TextView>(R.id.tvStartAddress).text = UserInfo.getInstance().address
        getData()
        LocationHelper.init(requireActivity() as AppCompatActivity, true, object : LocationView {
            override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
                //移动地图到当前位置
                currentLat = lat.toString()
                currentLng = lng.toString()
                moveCamera()
            }
        }).start()
    }

    /**
     * Every fix goes through here, and the zoom is fixed at 18. Because moveCamera itself fires
     * onCameraChangeFinish, each fix normally leads to a new start-address lookup for the fix
     * position.
     */
    private fun moveCamera() {
        // Parses the position of the last fix (or the stored one).
        centerLatLng = LatLng(java.lang.Double.valueOf(currentLat), java.lang.Double.valueOf(currentLng))
        // Clears any overlays on the map before recentring.
        aMap.clear()
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 18f))
        // Setting the listener replaces any earlier one, so repeated fixes do not stack listeners.
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: CameraPosition?) {}
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                val latlng = cameraPosition.target
                centerPoint = LatLonPoint(latlng.latitude, latlng.longitude)
                // For a code-1 pick, onActivityResult sets onlyMove to true before its jump, so
                // this finish skips getAddress and the picked start survives.
                if (!onlyMove)
                    getAddress()
                onlyMove = false
            }
        })
    }

    //位置监听回调
    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {}

    /**
     * Asks for the address within 100 m of centerPoint in AMap coordinates; the answer arrives
     * asynchronously in onRegeocodeSearched.
     */
    fun getAddress() {
        // 第一个参数表示一个Lat，Lng点
        // 第二个参数表示范围多少米
        // 第三个参数表示是火系坐标系还是GPS原生坐标系
        val query = RegeocodeQuery(centerPoint, 100f, GeocodeSearch.AMAP)
        geoCoderSearch.getFromLocationAsyn(query)
    }


    override fun onResume() {
        super.onResume()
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
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Compares the clicked view against fresh findViewById lookups. Request codes 1 and 2 pair
     * with the branches in onActivityResult.
     */
    override fun onClick(v: View) {
        if (v == view!!.findViewById<ImageView>(R.id.vMyLocation)) {
            LocationHelper.init(requireActivity() as AppCompatActivity, true, object : LocationView {
                override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
                    //移动地图并更新起点
                    currentLat = lat.toString()
                    currentLng = lng.toString()
                    moveCamera()
                    // Sets the label from UserInfo.address. The camera move just above can trigger
                    // a POI lookup that overwrites this text later.
                    view!!.findViewById<TextView>(R.id.tvStartAddress).text = UserInfo.getInstance().address
                }
            }).start()
        } else if (v == view!!.findViewById<LinearLayout>(R.id.vNowCar)) {
            startActivity(DriverItineraryCenterActivity.newIntent(mContext))
        } else if (v == view!!.findViewById<LinearLayout>(R.id.vReserveCar)) {
            startActivity(DriverItineraryCenterActivity.newIntent(mContext, 1))
        } else if (v == view!!.findViewById<TextView>(R.id.tvStartAddress)) {
            startActivityForResult(MapAddressActivity.newIntent(mContext), 1)
        } else if (v == view!!.findViewById<TextView>(R.id.tvEndAddress)) {
            startActivityForResult(MapAddressActivity.newIntent(mContext), 2)
        }
    }

    /**
     * Resets all five start fields from the stored UserInfo profile.
     */
    private fun getData() {
        startCity = UserInfo.getInstance().city
        startAddress = UserInfo.getInstance().address
        startDistrict = UserInfo.getInstance().district
        startLat = UserInfo.getInstance().latitude
        startLng = UserInfo.getInstance().longitude
    }

    /**
     * Only RESULT_OK results with data are used. Code 1 replaces the start and recentres the map.
     * Code 2 records the end and immediately opens the reservation screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> if (data != null) {
                    startCity = data.getStringExtra("city")
                    startAddress = data.getStringExtra("address")
                    startDistrict = data.getStringExtra("adName")
                    startLat = data.getStringExtra("lat")
                    startLng = data.getStringExtra("lng")
                    view!!.findViewById<TextView>(R.id.tvStartAddress).text = startAddress
                    //移动地图到起点
                    val startLatLng = LatLng(startLat.toDouble(), startLng.toDouble())
                    // Set just before the jump so the camera listener ignores it; otherwise the
                    // nearest POI would overwrite the user's chosen start.
                    onlyMove = true
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 18f))
                }
                2 -> if (data != null) {
                    endCity = data.getStringExtra("city")
                    endAddress = data.getStringExtra("address")
                    endDistrict = data.getStringExtra("adName")
                    endLat = data.getStringExtra("lat")
                    endLng = data.getStringExtra("lng")
                    //跳转预约车辆
                    val json = JSONObject()
                    json.put("startCity", startCity)
                    json.put("startAddress", startAddress)
                    json.put("startDistrict", startDistrict)
                    json.put("startLat", startLat)
                    json.put("startLng", startLng)
                    json.put("endCity", endCity)
                    json.put("endAddress", endAddress)
                    json.put("endDistrict", endDistrict)
                    json.put("endLat", endLat)
                    json.put("endLng", endLng)
                    startActivity(PassengerReserveCarActivity.newIntent(mContext, json.toString()))
                }
            }
        }
    }

    /**
     * Reverse geocoding supplies only the city code. The start address comes from the first POI
     * within 500 m of centerPoint, read when this callback runs, which may differ from the point
     * first queried. A failed search (any code but 1000) keeps the current start.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode != 1000 || result == null) return
        val address = result.regeocodeAddress
        val cityCode = address.cityCode
        // Uses an empty keyword and type, limited to the city code from the reverse-geocode.
        val query = PoiSearch.Query("", "", cityCode)
        val poiSearch = PoiSearch(mContext, query)
        // Copies centerPoint as it stands now, so the circle is 500 m around the latest camera
        // target.
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(centerPoint.latitude, centerPoint.longitude), 500)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {}

            override fun onPoiSearched(poiResult: PoiResult, p1: Int) {
                // 附近没有搜到POI时保持原起点
                val item = poiResult.pois?.firstOrNull() ?: return
                startCity = item.cityName
                startAddress = item.title
                startDistrict = item.adName
                startLat = item.latLonPoint.latitude.toString()
                startLng = item.latLonPoint.longitude.toString()
                view!!.findViewById<TextView>(R.id.tvStartAddress).text = startAddress
            }
        })
        // Runs asynchronously; results go to onPoiSearched above, which can update the start
        // fields after the user has moved on.
        poiSearch.searchPOIAsyn()
    }


}

/*
 * Runs the home screen with permissions granted, a GPS last-known fix and FakeGeocoder answering
 * from its places list; tests swap that list so the next answer is known. pick plays the picker
 * round trip by hand: it opens the recorded intent as its own activity and feeds that activity's
 * result back to MainActivity.
 */
package com.dorraro.rccx

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.HostGeocoder
import com.dorraro.rccx.activity.DriverItineraryCenterActivity
import com.dorraro.rccx.activity.MainActivity
import com.dorraro.rccx.activity.MapAddressActivity
import com.dorraro.rccx.activity.PassengerReserveCarActivity
import com.dorraro.rccx.model.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home booking on ReserveCarFragment, with MapAddressActivity picking places. */
@RunWith(AppTestRunner::class)
@Config(shadows = [FakeGeocoder::class])
class HomeTest {
    @Before
    fun setUp() {
        freshBackend()
        grantAll()
        // GPS is enabled with a last-known fix so a location read finds one at once.
        val lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply { latitude = 24.48; longitude = 118.09 })
        // The start field must come from the geocoder, not from this stored address.
        UserInfo.instance.apply { latitude = "24.48"; longitude = "118.09"; city = "厦门市"; address = "旧址" }
        FakeGeocoder.places = listOf(place("软件园", "厦门市", "思明区", 24.48, 118.09))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps [id] on home, searches [key] in the picker it opens, taps the first place and hands the result back. */
    private fun pick(main: MainActivity, id: Int, key: String) {
        main.findViewById<View>(id).performClick()
        // Pops the recorded request so its target and result can be checked.
        val req = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MapAddressActivity::class.java.name, req.component!!.className)
        val map = open<MapAddressActivity>(req)
        map.findViewById<EditText>(R.id.etKeyword).setText(key)
        map.findViewById<View>(R.id.vSearch).performClick()
        val list = map.findViewById<ListView>(R.id.listView)
        // Search answers may land later, so the list is polled.
        waitFor("places") { (list.adapter?.count ?: 0) > 0 }
        shadowOf(list).performItemClick(0)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        // The picker's result is delivered to main as the answer to req.
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, shadowOf(map).resultIntent)
    }

    @Test
    fun picksStartAndEndThenOpensBooking() {
        signIn("13800000001")
        val main = open<MainActivity>()
        // For a passenger the now-car entry is hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.vNowCar).visibility)
        waitFor("start from geocoder") { main.text(R.id.tvStartAddress) == "软件园" }
        val mapView = main.findViewById<FrameLayout>(R.id.map_frameLayout).getChildAt(0) as TextureMapView
        assertEquals(LatLng(24.48, 118.09), mapView.map.cameraPosition.target)

        FakeGeocoder.places = listOf(place("火车站", "厦门市", "湖里区", 24.47, 118.11))
        pick(main, R.id.tvStartAddress, "火车站")
        FakeGeocoder.places = listOf(place("机场", "厦门市", "湖里区", 24.54, 118.13))
        // The geocoder now answers with the airport; after the looper idles and two lookups have
        // called back, the start field and map centre must still hold the picked station.
        shadowOf(Looper.getMainLooper()).idle()
        repeat(2) {
            var done = false
            HostGeocoder.lookup(main, { emptyList() }) { _, _ -> done = true }
            waitFor("geocoder") { done }
        }
        assertEquals("火车站", main.text(R.id.tvStartAddress))
        assertEquals(LatLng(24.47, 118.11), mapView.map.cameraPosition.target)
        pick(main, R.id.tvEndAddress, "机场")
        val json = JSONObject(started<PassengerReserveCarActivity>(main).getStringExtra("json")!!)
        // The booking intent's json carries the picked start and end fields.
        assertEquals("火车站|湖里区|24.47|机场|厦门市|湖里区|24.54|118.13",
            listOf("startAddress", "startDistrict", "startLat", "endAddress", "endCity", "endDistrict", "endLat", "endLng")
                .joinToString("|") { json.getString(it) })
    }

    @Test
    fun firstFixAfterMainOpenedCentresTheMap() {
        signIn("13800000003")
        val lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        // With no stored fix and no saved coordinates, the map can only centre on the fix
        // simulated after MainActivity opens.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        UserInfo.instance.apply { latitude = ""; longitude = "" }
        val main = open<MainActivity>()
        lm.simulateLocation(Location("gps").apply { latitude = 24.5; longitude = 118.1 })
        val mapView = main.findViewById<FrameLayout>(R.id.map_frameLayout).getChildAt(0) as TextureMapView
        waitFor("map on the fix") { mapView.map.cameraPosition?.target == LatLng(24.5, 118.1) }
    }

    @Test
    fun driverEntriesOpenItineraryCentre() {
        signIn("13800000002", driver = true)
        val main = open<MainActivity>()
        main.findViewById<View>(R.id.vNowCar).performClick()
        // vNowCar opens the itinerary centre with type 0, vReserveCar with type 1.
        assertEquals(0, started<DriverItineraryCenterActivity>(main).getIntExtra("type", -1))
        main.findViewById<View>(R.id.vReserveCar).performClick()
        assertEquals(1, started<DriverItineraryCenterActivity>(main).getIntExtra("type", -1))
    }
}

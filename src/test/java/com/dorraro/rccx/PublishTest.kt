package com.dorraro.rccx

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.DriverReserveCarActivity
import com.dorraro.rccx.activity.DriverReserveCarOrderActivity
import com.dorraro.rccx.activity.MapAddressActivity
import com.dorraro.rccx.activity.MyOrderActivity
import com.dorraro.rccx.activity.PassengerItineraryDetailActivity
import com.dorraro.rccx.activity.PassengerReserveCarActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** A passenger's and a driver's trip published from their reserve screens. */
@RunWith(AppTestRunner::class)
class PublishTest {
    /**
     * The start is 火车站 (24.47, 118.11) and the end is 机场 (24.54, 118.13), both in 湖里区; the first
     * two tests open the passenger screen with these ends.
     */
    private val json = """{"startCity":"厦门市","startAddress":"火车站","startDistrict":"湖里区","startLat":"24.47",
        "startLng":"118.11","endCity":"厦门市","endAddress":"机场","endDistrict":"湖里区","endLat":"24.54","endLng":"118.13"}"""

    @Before
    fun setUp() = freshBackend()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idling after the click runs whatever the click posted to the main looper, so later reads see
     * its effect.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The dialog row at index stands for index + 1 people: index 2 shows 3人 and index 3 stores a
     * surplus of 4.
     */
    private fun Activity.seats(index: Int) {
        click(R.id.tvPeople)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }
    /**
     * Accepts the picker's preset time with the positive button; the tests then read the chosen
     * time back from tvTime rather than fixing one.
     */
    private fun Activity.time() {
        click(R.id.tvTime)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The click must start MapAddressActivity for a result; the reply hands back city 厦门市,
     * district 湖里区 and the given name and coordinates, as the map screen would.
     */
    private fun Activity.address(id: Int, name: String, lat: String, lng: String) {
        click(id)
        val req = shadowOf(this).nextStartedActivityForResult
        assertEquals(MapAddressActivity::class.java.name, req.intent.component!!.className)
        shadowOf(this).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("city", "厦门市")
            .putExtra("adName", "湖里区").putExtra("address", name).putExtra("lat", lat).putExtra("lng", lng))
    }
    /** The backend's distance and price from a start to the airport (latitude 24.54). */
    private fun distance(fromLat: String, fromLng: String, toLng: String) = api("/api/hitchhiking/getDistance",
        "from_lat" to fromLat, "from_lng" to fromLng, "to_lat" to "24.54", "to_lng" to toLng).getAsJsonObject("data")
    private fun Activity.fee(fee: String) = findViewById<EditText>(R.id.etFee).setText(fee)
    private fun passenger(json: String) =
        open<PassengerReserveCarActivity>(PassengerReserveCarActivity.newIntent(RuntimeEnvironment.getApplication(), json))
    /**
     * Reads the first order the backend lists for tok and joins the asked fields with spaces, so
     * one assertEquals checks them all.
     */
    private fun lastOrder(tok: String, vararg keys: String) = api("/api/hitchhiking/getPorders", "openid" to tok)
        .getAsJsonArray("data")[0].asJsonObject.let { o -> keys.joinToString(" ") { o[it].asString } }

    @Test
    fun passengerPublishes() {
        val tok = signIn("13800000011")
        // A second account, registered as a driver, publishes a trip first; the list row opened
        // below must carry that trip's id.
        val trip = api("/api/hitchhiking/pPublish", "openid" to account("13900000011", true), "f_address" to "集美",
            "t_address" to "同安", "order_time" to "2030-01-01 08:00", "nums" to "3", "unit_price" to "20", "amount" to "20")
            .getAsJsonObject("data")["id"].asString
        val a = passenger(json)
        val d0 = distance("24.47", "118.11", "118.13")
        // The screen fetches the price for the json's ends by itself; waiting until it matches the
        // backend's own answer (d0) checks the price and distance without hard-coding their
        // numbers.
        waitFor("price") { a.text(R.id.tvMoney) == d0["price"].asString + "元" }
        assertEquals(d0["distance"].asString + "km", a.text(R.id.tvDistance))
        a.address(R.id.tvStartAddress, "集美", "24.57", "118.10")
        val d = distance("24.57", "118.10", "118.13")
        // Changing the start must make the screen ask again, so the wait holds until tvDistance
        // shows the new start's distance.
        waitFor("new start's distance") { a.text(R.id.tvDistance) == d["distance"].asString + "km" }
        a.fee("12.5")
        a.seats(2)
        // 12.5 per seat times 3 seats gives the 37.5 shown.
        assertEquals("3人 37.5", a.text(R.id.tvPeople) + " " + a.text(R.id.tvAmount))
        a.time()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("drivers' trips") { rv.findViewHolderForAdapterPosition(0) != null }
        // The first row opens the detail of the trip published above and passes its id.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(trip, started<PassengerItineraryDetailActivity>(a).getStringExtra("id"))
        a.click(R.id.vPublish)
        waitForToast("发布成功")
        started<MyOrderActivity>(a)
        // The stored order keeps the picked start 集美 and the json's end 机场, with money at two
        // decimal places (12.50, 37.50), the time as tvTime shows it and the distance from the new
        // start.
        assertEquals("集美 机场 3 12.50 37.50 ${a.text(R.id.tvTime)} ${d["distance"].asString}",
            lastOrder(tok, "from", "to", "nums", "unit_price", "amount", "order_time", "distance"))
    }

    @Test
    fun publishChecksThenSwappedEnds() {
        val tok = signIn("13800000012")
        // With no addresses in the json, the address check fires before any other.
        passenger("{}").click(R.id.vPublish)
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast())
        val a = passenger(json)
        // Each publish below fails on the next missing or wrong field in turn: time, then price,
        // then a price that is too low.
        a.click(R.id.vPublish)
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast())
        a.time()
        a.click(R.id.vPublish)
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast())
        a.fee("4")
        a.click(R.id.vPublish)
        assertEquals("价格不低于5元", ShadowToast.getTextOfLatestToast())
        // The same fee of 4 is accepted later, once these seats make the amount 8.00, as the
        // stored order shows.
        a.seats(1)
        // Swapping the ends moves 机场 to the start; the stored order shows the coordinates swapped
        // along with the names.
        a.click(R.id.vChangeAddress)
        assertEquals("机场", a.text(R.id.tvStartAddress))
        a.click(R.id.vPublish)
        waitForToast("发布成功")
        assertEquals("机场 24.54 118.13 火车站 24.47 8.00", lastOrder(tok, "from", "f_lat", "f_lng", "to", "t_lat", "amount"))
    }

    @Test
    fun driverPublishes() {
        // The driver account is reviewed and passed, and the device is marked as having a car.
        val tok = signIn("13800000013", true)
        val a = open<DriverReserveCarActivity>()
        // Here the end is set before the start; both share longitude 118.1, so the backend
        // distance is asked for that exact pair.
        a.address(R.id.tvEndAddress, "机场", "24.54", "118.1")
        a.address(R.id.tvStartAddress, "火车站", "24.47", "118.1")
        waitFor("distance") { a.text(R.id.tvDistance) == distance("24.47", "118.1", "118.1")["distance"].asString + "km" }
        a.seats(3)
        // 10 per seat over the 4 seats picked at index 3 gives the stored amount of 40.00.
        a.fee("10")
        a.time()
        a.click(R.id.vPublish)
        waitForToast("发布成功")
        started<DriverReserveCarOrderActivity>(a)
        // Driver trips come from driverPublic with type 1; the screen's distance, without its km
        // suffix, must match the stored distance.
        val t = api("/api/hitchhiking/driverPublic", "openid" to tok, "type" to "1").getAsJsonArray("data")[0].asJsonObject
        assertEquals("火车站 机场 4 40.00 ${a.text(R.id.tvDistance).removeSuffix("km")}",
            listOf("from", "to", "surplus", "amount", "distance").joinToString(" ") { t[it].asString })
    }
}

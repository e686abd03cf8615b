/*
 * Drives the itinerary screens end to end: one account publishes a trip through the API, another
 * signs in, opens the matching centre, taps the first row and commits on the detail screen.
 * publish returns the new trip id. tapFirst checks that this id is carried in the detail intent
 * before opening it. commit waits for the seat or people text, then presses commit and waits for
 * the answering toast.
 */
package com.dorraro.rccx

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.DriverItineraryCenterActivity
import com.dorraro.rccx.activity.DriverItineraryDetailActivity
import com.dorraro.rccx.activity.PassengerItineraryCenterActivity
import com.dorraro.rccx.activity.PassengerItineraryDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Itinerary centres list the other side's trips; their details book a seat or take the trip. */
@RunWith(AppTestRunner::class)
class ItineraryTest {
    @Before
    fun setUp() = freshBackend()

    /**
     * Both publish paths take the same fields. nums later appears on the detail screen: nums 1 on
     * a driver trip shows 余1座, and nums 2 on a passenger trip shows 2人. The return value is
     * data.id of the created trip.
     */
    private fun publish(tok: String, path: String, nums: String) = api("/api/hitchhiking/$path", "openid" to tok,
        "f_address" to "集美", "t_address" to "同安", "order_time" to "2030-01-01 08:00", "nums" to nums,
        "unit_price" to "20", "amount" to "20").getAsJsonObject("data")["id"].asString

    private inline fun <reified T : Activity> tapFirst(centre: Activity, id: String): T {
        val rv = centre.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is only bound once the list's load has answered, so the click waits for its view
        // holder.
        waitFor("list") { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = started<T>(centre)
        assertEquals(id, intent.getStringExtra("id"))
        return open(intent)
    }

    private fun Activity.commit(shown: String, toast: String) {
        // Waiting on tvPeople keeps the commit from being pressed before the detail has loaded
        // this trip.
        waitFor("detail") { findViewById<TextView>(R.id.tvPeople).text == shown }
        findViewById<View>(R.id.vCommit).performClick()
        waitForToast(toast)
    }

    @Test
    fun passengerBooksSeatUntilFull() {
        // The trip has one seat, so the first booking fills it and the second passenger sees 余0座
        // and the full-seat toast.
        val id = publish(account("13900000021", true), "pPublish", "1")
        val tok = signIn("13800000021")
        val d = tapFirst<PassengerItineraryDetailActivity>(open<PassengerItineraryCenterActivity>(), id)
        d.commit("余1座", "预约成功")
        assertTrue(d.isFinishing)
        val o = api("/api/hitchhiking/getPorders", "openid" to tok).getAsJsonArray("data")[0].asJsonObject
        assertEquals("集美 待出发", o["from"].asString + " " + o["status_txt"].asString)
        signIn("13800000022")
        // A copy of the first detail's intent opens the same trip id for the second passenger.
        open<PassengerItineraryDetailActivity>(Intent(d.intent)).commit("余0座", "座位已满")
    }

    @Test
    fun driverTakesPassengerTrip() {
        val id = publish(account("13900000031"), "publish", "2")
        val tok = signIn("13800000031", true)
        tapFirst<DriverItineraryDetailActivity>(open<DriverItineraryCenterActivity>(), id).commit("2人", "接单成功")
        val o = api("/api/hitchhiking/driverPublic", "openid" to tok, "type" to "2").getAsJsonArray("data")[0].asJsonObject
        assertEquals("$id 待出发", o["id"].asString + " " + o["status_txt"].asString)
    }
}

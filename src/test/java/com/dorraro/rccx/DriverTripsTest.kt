/*
 * Drives the driver's order screens under Robolectric. setUp signs in a driver and gets a
 * passenger token. Helpers make trips and bookings through direct api calls. Each test opens an
 * activity, taps a row button, confirms the dialog by its tag, then waits for a toast and the
 * row's state label. Order status is read back through the passenger's order-detail call.
 */
package com.dorraro.rccx

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.dorraro.rccx.activity.DriverNowCarOrderActivity
import com.dorraro.rccx.activity.DriverReserveCarOrderActivity
import com.dorraro.rccx.fragment.*
import com.dorraro.rccx.weight.CustomRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The driver's trips (three tabs) and now-car orders, each action confirmed. */
@RunWith(AppTestRunner::class)
class DriverTripsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var d: String
    /**
     * Tokens for the driver and the passenger, sent as openid in every api call.
     */
    private lateinit var p: String

    @Before
    fun setUp() {
        freshBackend()
        d = signIn("13900000001", true)
        p = account("13800000001")
    }

    /**
     * Posts a trip between two fixed places as the given user through the given endpoint and
     * returns data.id; tests use "publish" for a passenger's trip and "pPublish" for a driver's.
     */
    private fun ride(token: String, path: String) = api("/api/hitchhiking/$path", "openid" to token,
        "f_address" to "软件园", "f_lat" to "24.48", "f_lng" to "118.09", "t_address" to "机场", "t_lat" to "24.54",
        "t_lng" to "118.13", "order_time" to "2030-01-01 08:00", "nums" to "2", "unit_price" to "10", "amount" to "10")
        .getAsJsonObject("data")["id"].asString

    /**
     * The passenger takes the trip; returns the new order id.
     */
    private fun book(trip: String) = api("/api/hitchhiking/takeHisCar", "openid" to p, "id" to trip)
        .getAsJsonObject("data")["id"].asString

    /**
     * A passenger-published trip that the driver then takes; the trip id is returned.
     */
    private fun taken() = ride(p, "publish").also { api("/api/hitchhiking/takeThisOrder", "openid" to d, "id" to it) }

    private fun status(id: String) = api("/api/July/porderDetail", "openid" to p, "order_id" to id)
        .getAsJsonObject("data")["status"].asInt

    /**
     * first throws if no fragment of type F is attached.
     */
    private inline fun <reified F> FragmentActivity.rv(): RecyclerView =
        supportFragmentManager.fragments.first { it is F }.requireView().findViewById(R.id.recyclerView)

    private fun RecyclerView.state(i: Int): String {
        // Nothing draws in a test, so an exact measure and layout makes the list bind its visible
        // rows before a row is read; a missing row or label gives "".
        measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        layout(0, 0, 1080, 1920)
        return getChildAt(i)?.findViewById<TextView>(R.id.tvState)?.text?.toString() ?: ""
    }

    private fun RecyclerView.waitState(i: Int, s: String) = waitFor("row $i $s") { state(i) == s }

    /**
     * Always acts on row 0; check fails the test if the button is hidden. On OK it waits for the
     * expected toast, on Cancel only for the dialog to go away.
     */
    private fun FragmentActivity.act(list: RecyclerView, button: Int, tag: String, toast: String, ok: Boolean = true) {
        ShadowToast.reset()
        list.getChildAt(0).findViewById<View>(button).apply { check(visibility == View.VISIBLE) }.performClick()
        waitFor("dialog $tag") { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
            .findViewById<View>(if (ok) R.id.vOk else R.id.vCancel).performClick()
        if (ok) waitForToast(toast) else waitFor("dismissed") { supportFragmentManager.findFragmentByTag(tag) == null }
    }

    @Test
    fun publishedTripGoesPicksUpArrivesAndIsDeleted() {
        val o = book(ride(d, "pPublish"))
        val a = open<DriverReserveCarOrderActivity>(DriverReserveCarOrderActivity.newIntent(ctx))
        val pub = a.rv<DriverOrderPushFragment>()
        pub.waitState(0, "待出发")
        a.act(pub, R.id.vGo, "go", "司机已出发")
        pub.waitState(0, "司机已出发")
        a.act(pub, R.id.vPick, "pick", "司机已接到乘客")
        pub.waitState(0, "行程中")
        // Arrive opens its dialog under the same "pick" tag as pick-up.
        a.act(pub, R.id.vArrive, "pick", "已到达目的地")
        pub.waitState(0, "已到达")
        assertEquals(4, status(o))
        a.act(pub, R.id.vDel, "cancel", "删除成功")
        waitFor("empty") { pub.adapter!!.itemCount == 0 }
    }

    @Test
    fun receivedOrderStepsHandOffToNavigation() {
        val o = taken()
        val a = open<DriverReserveCarOrderActivity>(DriverReserveCarOrderActivity.newIntent(ctx))
        val rec = a.rv<DriverOrderReceivedFragment>()
        rec.waitState(0, "待出发")
        a.act(rec, R.id.vGo, "go", "司机已出发")
        // Confirming go hands navigation the trip's start place; after pick-up the end becomes the
        // destination.
        assertEquals(Poi("软件园", LatLng(24.48, 118.09), ""), AmapNaviPage.getInstance().lastParams!!.end)
        rec.waitState(0, "司机已出发")
        a.act(rec, R.id.vPick, "pick", "司机已接到乘客")
        assertEquals(Poi("机场", LatLng(24.54, 118.13), ""), AmapNaviPage.getInstance().lastParams!!.end)
        rec.waitState(0, "行程中")
        a.act(rec, R.id.vArrive, "pick", "已到达目的地")
        rec.waitState(0, "已到达")
        assertEquals(4, status(o))
    }

    @Test
    fun actionAfterLoadingMoreReloadsTheFirstPage() {
        // 21 trips is one more than a page of 20, so a second page holds a single row.
        repeat(21) { taken() }
        val a = open<DriverReserveCarOrderActivity>(DriverReserveCarOrderActivity.newIntent(ctx))
        val rec = a.rv<DriverOrderReceivedFragment>()
        rec.waitState(0, "待出发")
        // Showing the last row of the first page should bring in the 21st row.
        rec.scrollToPosition(19)
        waitFor("page 2") { rec.state(0).isNotEmpty() && rec.adapter!!.itemCount == 21 }
        rec.scrollToPosition(0)
        rec.waitState(0, "待出发")
        a.act(rec, R.id.vGo, "go", "司机已出发")
        rec.waitState(0, "司机已出发")
        // Back to 20 rows, so the action reloaded page 1 rather than keeping the appended row.
        assertEquals(20, rec.adapter!!.itemCount)
    }

    @Test
    fun listAnswersAfterLeavingAreDropped() {
        tokenGone()
        // The screen is built and left while answers are held back, so every answer lands after it
        // is gone; finishing without error is the whole check.
        slowNetwork { Robolectric.buildActivity(DriverReserveCarOrderActivity::class.java).setup().leave() }
        answersArrive()
    }

    @Test
    fun stepAnswersAfterLeavingAreDropped() {
        val trip = ride(d, "pPublish")
        book(trip)
        // The first trip is moved on directly, so row 1 shows it in progress while the newer
        // booking in row 0 still waits.
        listOf("gonow", "dpickup").forEach { api("/api/hitchhiking/$it", "openid" to d, "order_id" to trip, "type" to "1") }
        book(ride(d, "pPublish"))
        val c = Robolectric.buildActivity(DriverNowCarOrderActivity::class.java).setup()
        val a = c.get()
        val rv = a.rv<DriverNowCarOrderPushFragment>()
        rv.waitState(1, "行程中")
        tokenGone()
        slowNetwork {
            // Both confirmations go out while answers are held, and only then is the screen left.
            for ((row, button, tag) in listOf(Triple(0, R.id.vGo, "go"), Triple(1, R.id.vArrive, "pick"))) {
                rv.getChildAt(row).findViewById<View>(button).performClick()
                waitFor("dialog $tag") { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
                (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(R.id.vOk).performClick()
            }
            c.leave()
        }
        answersArrive()
    }

    @Test
    fun cancelsRefusalsAndCancelledTab() {
        val t = ride(d, "pPublish")
        val o1 = book(t)
        val o2 = taken()
        val a = open<DriverReserveCarOrderActivity>(DriverReserveCarOrderActivity.newIntent(ctx))
        val rec = a.rv<DriverOrderReceivedFragment>()
        rec.waitState(1, "待出发")
        // Cancelling the dialog must leave o2 unchanged.
        a.act(rec, R.id.vCancel, "cancel", "", ok = false)
        assertEquals(1, status(o2))
        // Row 0 is o2 here; confirming removes it from the received list.
        a.act(rec, R.id.vCancel, "cancel", "订单已取消")
        waitFor("o2 gone") { rec.adapter!!.itemCount == 1 }
        assertEquals(6, status(o2))
        val pub = a.rv<DriverOrderPushFragment>()
        pub.waitState(0, "待出发")
        a.act(pub, R.id.vCancel, "cancel", "已取消")
        pub.waitState(0, "已取消")
        assertEquals(6, status(o1))
        // The remaining row's order was cancelled from the published tab, so go gets a toast and
        // no state change.
        a.act(rec, R.id.vGo, "go", "订单已取消，无法操作")
        val can = a.rv<DriverOrderCancelFragment>()
        (can.parent as CustomRefreshLayout).refreshListener!!.onRefresh()
        waitFor("cancelled") { can.adapter!!.itemCount == 2 }
        a.act(can, R.id.vDel, "cancel", "删除成功")
        waitFor("deleted") { can.adapter!!.itemCount == 1 }
    }

    @Test
    fun nowCarListReloadsAfterEachConfirmedAction() {
        val o = book(ride(d, "pPublish"))
        // This unbooked trip shows in row 0 ahead of the booked one, so cancel and delete act on
        // it and the later steps act on o.
        ride(d, "pPublish")
        val a = open<DriverNowCarOrderActivity>(DriverNowCarOrderActivity.newIntent(ctx))
        val rv = a.rv<DriverNowCarOrderPushFragment>()
        rv.waitState(1, "待出发")
        a.act(rv, R.id.vCancel, "cancel", "已取消")
        rv.waitState(0, "已取消")
        a.act(rv, R.id.vDel, "cancel", "删除成功")
        waitFor("deleted") { rv.adapter!!.itemCount == 1 }
        a.act(rv, R.id.vGo, "go", "司机已出发")
        rv.waitState(0, "司机已出发")
        a.act(rv, R.id.vPick, "pick", "司机已接到乘客")
        rv.waitState(0, "行程中")
        a.act(rv, R.id.vArrive, "pick", "已到达目的地")
        rv.waitState(0, "已到达")
        assertEquals(4, status(o))
    }
}

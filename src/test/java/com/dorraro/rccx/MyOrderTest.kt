/*
 * Tests the reserve-car tab of MyOrderActivity. setUp signs in a passenger and makes a driver
 * account publish one two-seat trip, which the passenger books twice, so o holds two order ids.
 * step then advances an order as the driver through the API. show opens tab 1 and finds the
 * reserve-car fragment's list. row lays that list out at 1080×1920 before reading a row's text.
 * act presses a row button, confirms the dialog with the given tag and waits for the toast.
 */
package com.dorraro.rccx

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.MyOrderActivity
import com.dorraro.rccx.activity.OrderDetailActivity
import com.dorraro.rccx.activity.PayActivity
import com.dorraro.rccx.fragment.MyOrderReserveCarFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** My orders (reserve-car tab): pay from the balance, confirm arrival, detail and call, cancel, delete. */
@RunWith(AppTestRunner::class)
class MyOrderTest {
    private lateinit var d: String
    private lateinit var p: String
    private lateinit var a: MyOrderActivity
    private lateinit var rv: RecyclerView
    private lateinit var o: List<String>

    @Before
    fun setUp() {
        freshBackend()
        p = signIn("13800000001")
        d = account("13900000001", true)
        val t = api("/api/hitchhiking/pPublish", "openid" to d, "f_address" to "软件园", "t_address" to "机场",
            "order_time" to "2030-01-01 08:00", "nums" to "2", "unit_price" to "10", "amount" to "10")
            .getAsJsonObject("data")["id"].asString
        // Two bookings of the same trip give two orders; o[1] shows as row 0 and o[0] as row 1.
        o = List(2) { api("/api/hitchhiking/takeHisCar", "openid" to p, "id" to t).getAsJsonObject("data")["id"].asString }
    }

    private fun show() {
        a = open(MyOrderActivity.newIntent(RuntimeEnvironment.getApplication(), 1))
        assertEquals(1, a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem)
        rv = a.supportFragmentManager.fragments.first { it is MyOrderReserveCarFragment }.requireView()
            .findViewById(R.id.recyclerView)
    }

    private fun step(path: String, id: String) = api("/api/hitchhiking/$path", "openid" to d, "order_id" to id, "type" to "2")

    private fun row(i: Int, id: Int = R.id.tvState): String {
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // Returns an empty string while row i is not laid out, so waits can poll before the list
        // has loaded.
        return rv.getChildAt(i)?.findViewById<TextView>(id)?.text?.toString() ?: ""
    }

    private fun act(i: Int, button: Int, tag: String, toast: String) {
        ShadowToast.reset()
        // check fails at once if the button is hidden for the order's current state, instead of
        // clicking a gone view.
        rv.getChildAt(i).findViewById<View>(button).apply { check(visibility == View.VISIBLE) }.performClick()
        waitFor("dialog $tag") { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
            .findViewById<View>(R.id.vOk).performClick()
        waitForToast(toast)
    }

    @Test
    fun arrivedOrderIsPaidConfirmedShownAndDeleted() {
        // A recharge of 50 settled by the pay notification gives a balance of 50.00; paying the
        // 10.00 fare from it leaves 40.00.
        val recharge = api("/api/member/recharge", "openid" to p, "amount" to "50").getAsJsonObject("data")["order_id"].asString
        api("/api/apppay/apppay", "openid" to p, "order_id" to recharge)
        StubServer.wxPayNotify("13800000001")
        // gonow, dpickup and darrive, in this order, bring o[1] to 已到达.
        listOf("gonow", "dpickup", "darrive").forEach { step(it, o[1]) }
        show()
        waitFor("arrived") { row(0) == "已到达" }
        // Confirming arrival before payment is refused with 请先支付订单.
        act(0, R.id.vConfirm, "pick", "请先支付订单")
        rv.getChildAt(0).findViewById<View>(R.id.vPay).apply { check(visibility == View.VISIBLE) }.performClick()
        val payIntent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("10.00", payIntent.getStringExtra("fee"))
        val pay = open<PayActivity>(payIntent)
        pay.findViewById<View>(R.id.vBalancePay).performClick()
        waitForToast("支付成功")
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        // The pay screen's result is handed back to the list, which then marks the row as paid.
        shadowOf(a).receiveResult(payIntent, Activity.RESULT_OK, null)
        waitFor("paid") { row(0, R.id.tvInfo).endsWith("（已支付）") }
        assertEquals("40.00", api("/api/member/myBalance", "openid" to p).getAsJsonObject("data")["balance"].asString)
        act(0, R.id.vConfirm, "pick", "行程已完成")
        waitFor("done") { row(0) == "已完成" }
        rv.getChildAt(0).performClick()
        // call is tapped while the detail's answer is held back, then tapped again once tvName
        // shows the driver. The dial intent read afterwards carries the driver's number.
        val detail = slowNetwork {
            open<OrderDetailActivity>(started<OrderDetailActivity>(a)).apply { findViewById<View>(R.id.vCall).performClick() }
        }
        waitFor("detail") { detail.findViewById<TextView>(R.id.tvName).text == "尾号0001" }
        detail.findViewById<View>(R.id.vCall).performClick()
        val call = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", call.action to call.dataString)
        // On a completed order the delete button confirms through the dialog tagged cancel.
        act(0, R.id.vDel, "cancel", "删除成功")
        waitFor("deleted") { rv.adapter!!.itemCount == 1 }
    }

    @Test
    fun cancelOnlyBeforeTheDriverSetsOff() {
        show()
        waitFor("rows") { row(1) == "待出发" }
        step("gonow", o[1])
        act(0, R.id.vCancel, "cancel", "订单司机已出发，无法取消")
        act(1, R.id.vCancel, "cancel", "订单已取消")
        waitFor("cancelled") { row(1) == "已取消" }
        assertEquals("司机已出发", row(0))
    }
}

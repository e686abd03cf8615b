/*
 * Tests MessageActivity, reached from the profile drawer, against a passenger with twelve trip
 * messages. setUp publishes twelve passenger trips and has one driver take each of them, then
 * opens the messages entry and finds the list inside the container fragment. count lays that list
 * out at a fixed size before reading the adapter's item count, so bound rows and scroll positions
 * take effect while it polls.
 */
package com.dorraro.rccx

import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.MainActivity
import com.dorraro.rccx.activity.MessageActivity
import com.dorraro.rccx.activity.MyOrderActivity
import com.dorraro.rccx.adapter.MessageAdapter
import com.dorraro.rccx.weight.CustomRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Messages (from the profile drawer), read on tap then my orders; paging (pull replaces page 1, load-more appends). */
@RunWith(AppTestRunner::class)
class MessageTest {
    private lateinit var p: String
    private lateinit var a: MessageActivity
    private lateinit var rv: RecyclerView

    @Before
    fun setUp() {
        freshBackend()
        p = signIn("13800000001")
        val d = account("13900000001", true)
        // Twelve messages exceed the ten-row first page, so load-more adds two more.
        repeat(12) {
            val id = api("/api/hitchhiking/publish", "openid" to p, "f_address" to "软件园$it", "t_address" to "机场",
                "order_time" to "2030-01-01 08:00", "nums" to "1", "unit_price" to "10", "amount" to "10")
                .getAsJsonObject("data")["id"].asString
            api("/api/hitchhiking/takeThisOrder", "openid" to d, "id" to id)
        }
        val main = open<MainActivity>()
        val nav = main.fragmentView(R.id.me_fragment).findViewById<RecyclerView>(R.id.recyclerView)
        // Position 12 in the drawer's list is the messages entry.
        nav.findViewHolderForAdapterPosition(12)!!.itemView.performClick()
        a = open(started<MessageActivity>(main))
        rv = a.fragmentView(R.id.container).findViewById(R.id.recyclerView)
    }

    private fun count(n: Int) = waitFor("$n rows") {
        // Measuring and laying out at 480×300 inside the wait makes RecyclerView bind rows and
        // react to scrolling.
        rv.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(300, EXACTLY))
        rv.layout(0, 0, 480, 300)
        rv.adapter!!.itemCount == n
    }

    private fun unread() = api("/api/July/myUnread", "openid" to p).getAsJsonObject("data")["count"].asInt

    @Test
    fun tapMarksReadAndOpensMyOrders() {
        // Row 0 is a driver-taken message; tapping it marks it read, which lowers the unread count
        // from 12 to 11.
        count(10)
        val first = rv.getChildAt(0)
        assertEquals("司机已接单", first.findViewById<TextView>(R.id.tvTitle).text)
        first.performClick()
        waitFor("read") { first.findViewById<TextView>(R.id.tvRead).text == "已读" }
        assertEquals(11, unread())
        val i = started<MyOrderActivity>(a)
        // The message opens MyOrderActivity on tab 1.
        assertEquals(1, i.getIntExtra("tab", 0))
    }

    @Test
    fun loadAnswerAfterLeavingIsDropped() {
        tokenGone()
        slowNetwork { Robolectric.buildActivity(MessageActivity::class.java).setup().leave() }
        answersArrive()
    }

    @Test
    fun loadMoreAppendsAndPullReplaces() {
        count(10)
        rv.scrollToPosition(9)
        count(12)
        // Row 11 is the first published trip, 软件园0, showing that load-more appends after the first
        // ten. The content format is from → to（time）.
        assertEquals("软件园0 → 机场（2030-01-01 08:00）", (rv.adapter as MessageAdapter).dataList[11].content)
        // Back at the top, calling the refresh listener directly reloads page 1, so the list
        // returns to 10 rows instead of growing.
        rv.scrollToPosition(0)
        (rv.parent as CustomRefreshLayout).refreshListener!!.onRefresh()
        count(10)
    }
}

package com.dorraro.rccx

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorraro.rccx.activity.SearchActivity
import com.dorraro.rccx.activity.ShopActivity
import com.dorraro.rccx.activity.ShopBoosActivity
import com.dorraro.rccx.fragment.ShopFragment
import com.youth.banner.Banner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StubServer

/** The shop's banner and goods, pull-to-refresh, search; the shop boss screen. */
@RunWith(AppTestRunner::class)
class ShopTest {
    @Before
    fun setUp() {
        freshBackend()
        signIn("13800001234")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shopShowsCatalogueRefreshesAndSearches() {
        val a = open<ShopActivity>()
        val f = a.supportFragmentManager.findFragmentById(R.id.shop_fragment) as ShopFragment
        val v = f.requireView()
        val banner = v.findViewById<Banner>(R.id.banner)
        waitFor("catalogue") { banner.imageViews.size == 2 }
        val goods = listOf(R.id.recyclerViewFree, R.id.recyclerViewNormal).map { v.findViewById<RecyclerView>(it) }
        assertEquals(listOf(1, 3), goods.map { it.adapter!!.itemCount })
        waitFor("pictures") {
            // Six views in all: 2 banner pictures plus the attached rows of both lists (1 + 3),
            // and each needs a drawable once its picture has loaded.
            val views = banner.imageViews + goods.flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<ImageView>(R.id.ivImage) } }
            views.size == 6 && views.all { it.drawable != null }
        }
        val shown = banner.imageViews
        val refresh = v.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refresh.isRefreshing = true
        f.onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // A finished reload gives the banner a new imageViews list, so identity against the saved
        // list shows the reload happened; the refresh indicator set by hand must also be off.
        waitFor("reload") { banner.imageViews !== shown && !refresh.isRefreshing }
        assertEquals(2, banner.imageViews.size)

        v.findViewById<View>(R.id.tvSearch).performClick()
        val s = open<SearchActivity>(started<SearchActivity>(a))
        waitFor("hot words") { s.findViewById<TextView>(R.id.tvHot).text.toString() == "洗车  香薰  坐垫" }
        s.findViewById<TextView>(R.id.etKeyword).text = "坐垫"
        s.findViewById<View>(R.id.vSearch).performClick()
        val list = s.findViewById<ListView>(R.id.listView)
        waitFor("results") { list.adapter?.count == 1 }
        assertEquals("汽车坐垫", list.adapter.getItem(0))
    }

    @Test
    fun catalogueAnswerAfterLeavingIsDropped() {
        // The screen leaves while its answers are held back, so they arrive after it is destroyed;
        // the test passes only if handling them throws nothing.
        slowNetwork { Robolectric.buildActivity(ShopActivity::class.java).setup().leave() }
        answersArrive()
    }

    @Test
    fun nonBossIsToldAndStaysOwnerIsWelcomedAndLeaves() {
        val a = open<ShopBoosActivity>()
        waitForToast("您还不是店老板")
        assertFalse(a.isFinishing)
        // The same user becomes an owner, so the next screen welcomes them and finishes.
        StubServer.makeShopOwner("13800001234")
        val owner = open<ShopBoosActivity>()
        waitForToast("欢迎回来，店老板")
        assertTrue(owner.isFinishing)
    }
}

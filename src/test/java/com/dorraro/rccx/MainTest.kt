/*
 * Tests MainActivity's profile drawer, whose contents live in the fragment with id me_fragment,
 * and its back handling. openDrawer opens the drawer, lets it settle and waits until the profile
 * name shows the last four digits of the signed-in mobile. Each navigation check then clicks an
 * entry and reads the next started activity from the Robolectric shadow. main is assigned by
 * openDrawer, so every helper that reads the drawer or the fragment needs openDrawer to run first.
 */
package com.dorraro.rccx

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.*
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.weight.TipDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** Main with its profile drawer (MeFragment), double back to exit. */
@RunWith(AppTestRunner::class)
class MainTest {
    @Before
    fun setUp() {
        freshBackend()
        grantAll()
    }

    private lateinit var main: MainActivity
    private fun me(id: Int): View = main.fragmentView(R.id.me_fragment).findViewById(id)
    private fun drawer() = main.findViewById<DrawerLayout>(R.id.drawerLayout)

    /**
     * DrawerLayout slides through its scroller, so computeScroll is pumped 30 times with 20 ms of
     * looper time each (600 ms in all) to let an open or close finish.
     */
    private fun settle() = repeat(30) {
        drawer().computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun openDrawer(mobile: String) {
        main = open()
        drawer().openDrawer(GravityCompat.START)
        settle()
        // substring(7) keeps the last four digits, so 13800000011 shows as 尾号0011.
        waitFor("profile") { (me(R.id.tvName) as TextView).text == "尾号" + mobile.substring(7) }
    }

    private inline fun <reified T : android.app.Activity> opens(id: Int) {
        me(id).performClick()
        started<T>(main)
    }

    @Test
    fun drawerShowsProfileAndDoubleBackExits() {
        signIn("13800000011")
        openDrawer("13800000011")
        // An account without an approved driver review gets no driver section.
        assertEquals(View.GONE, me(R.id.layoutDriver).visibility)
        // The first back closes the drawer, the second only shows the exit toast, and the third
        // finishes the activity.
        main.onBackPressed()
        settle()
        assertEquals(false, drawer().isDrawerOpen(GravityCompat.START))
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast())
        assertEquals(false, main.isFinishing)
        main.onBackPressed()
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun profileNavItemsCarOwnerAndLogout() {
        signIn("13800000012")
        openDrawer("13800000012")
        val nav = me(R.id.recyclerView) as RecyclerView
        // Items are addressed by adapter position: 0–4 open screens, 5 asks to call, and 6–14 open
        // the second list in order.
        fun item(i: Int) = nav.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        listOf(BalanceActivity::class, MyOrderActivity::class, AddressListActivity::class,
            ApplyRepairFactoryActivity::class, CouponActivity::class).forEachIndexed { i, c ->
            item(i)
            assertEquals(c.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        item(5)
        // The call item shows a TipDialog tagged call; confirming it starts a dial intent for the
        // service number.
        waitFor("tip") { main.supportFragmentManager.findFragmentByTag("call") != null }
        (main.supportFragmentManager.findFragmentByTag("call") as TipDialog).requireView().findViewById<View>(R.id.vOk).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13000000000", dial.dataString)
        listOf(SignActivity::class, InviteCodeActivity::class, OrchardActivity::class, RealNameActivity::class,
            ShopActivity::class, ShopBoosActivity::class, MessageActivity::class, NowCarActivity::class,
            SetupActivity::class).forEachIndexed { i, c ->
            item(6 + i)
            assertEquals(c.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        opens<ApplyCarOwnerActivity>(R.id.vCarOwn)
        opens<LoginActivity>(R.id.vLogout)
        // Logout empties the stored token and finishes main as it opens LoginActivity.
        assertEquals("", UserInfo.instance.token)
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun driverSectionFromFreshDataAndItsEntries() {
        signIn("13800000013")
        // An approved review with an empty note turns on the driver section. It appears only after
        // data loads, hence the wait after opening.
        StubServer.reviewDriver("13800000013", true, "")
        openDrawer("13800000013")
        waitFor("driver") { me(R.id.layoutDriver).visibility == View.VISIBLE }
        // Tapping the itinerary entry reveals layoutItinerary before its entries are tried.
        me(R.id.vItineraryOrder).performClick()
        assertEquals(View.VISIBLE, me(R.id.layoutItinerary).visibility)
        opens<DriverItineraryCenterActivity>(R.id.vTakeOrder)
        opens<DriverNowCarOrderActivity>(R.id.vNowCar)
        opens<DriverReserveCarOrderActivity>(R.id.vReserveCar)
        opens<DriverReserveCarActivity>(R.id.vReleaseOrder)
    }
}

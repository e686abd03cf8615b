/*
 * Main screen built around a DrawerLayout. On start it begins location updates through
 * LocationHelper with locationView as the listener and registers on EventBus; each time the drawer
 * opens it calls onResume on the me_fragment fragment. showLeft lets other code open the drawer.
 * Back closes an open drawer first; otherwise it needs a second press within two seconds to leave.
 */
package com.dorraro.rccx.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.event.JumpEvent
import com.dorraro.rccx.event.LogoutEvent
import com.dorraro.rccx.listener.LocationView
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.util.LocationHelper
import com.dorraro.rccx.util.toast

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

  override fun layoutId(): Int {
    return R.layout.activity_main
  }

  override fun needInit(): Boolean {
    return false
  }

  override fun initView(savedInstanceState: Bundle?) {
    LocationHelper.init(this, true, locationView).start()
    EventBus.getDefault().register(this)

    drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
      override fun onDrawerStateChanged(newState: Int) {

      }

      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

      }

      override fun onDrawerOpened(drawerView: View) {
        // The !! means the layout must contain a fragment with id me_fragment, or opening the
        // drawer throws; its onResume runs each time the drawer opens.
        supportFragmentManager.findFragmentById(R.id.me_fragment)!!.onResume()
      }

      override fun onDrawerClosed(drawerView: View) {

      }

    })
  }

  @Subscribe
  fun onEvent(event: Any) {
    when(event) {
      is LogoutEvent -> {
        logout = true
      }
      is JumpEvent -> {
      }
    }
  }

  /**
   * Set by LogoutEvent and cleared by the next onResume.
   */
  private var logout = false

  override fun onResume() {
    super.onResume()
    if (logout) {
      logout = false
    }
  }

  fun showLeft() {
    drawerLayout.openDrawer(GravityCompat.START)
  }

  private var currentTag = "首页"
  private var transitionTag = ""

  private val locationView = object : LocationView {
    override fun onLocationSuccess(lat: Double, lng: Double, city: String) {

    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when(requestCode) {
      11111 -> {
        val token = UserInfo.getInstance().token
        if (token.isNotEmpty()) {

        }
      }
    }
  }

  private var exitTime: Long = 0

  override fun onBackPressed() {
    // exitTime starts at 0, so the first press shows the toast. Example: a press at t stores t;
    // another at t+1500 ms falls through to super.onBackPressed, while one at t+2500 ms shows the
    // toast again and restarts the window.
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT)
    } else if (System.currentTimeMillis() - exitTime > 2000) {
      toast(getString(R.string.exit_app))
      exitTime = System.currentTimeMillis()
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Matches the register call in initView so the bus drops its reference to this activity.
   */
  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }
}

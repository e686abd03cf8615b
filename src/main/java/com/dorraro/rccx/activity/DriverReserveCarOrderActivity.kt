/*
 * Shows the driver's trips in three tabs: published, accepted and cancelled. Each tab is a
 * fragment page in a ViewPager. Two listeners keep the tab strip and the pager in step in both
 * directions.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.PagerAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.TabLayoutBean
import com.dorraro.rccx.fragment.DriverOrderCancelFragment
import com.dorraro.rccx.fragment.DriverOrderPushFragment
import com.dorraro.rccx.fragment.DriverOrderReceivedFragment

import kotlinx.android.synthetic.main.activity_driver_order.*

/**
	司机 - 我的行程
 */
class DriverReserveCarOrderActivity : BaseActivity(), View.OnClickListener {

	companion object {
		fun newIntent(context: Context) = Intent(context, DriverReserveCarOrderActivity::class.java)
	}

	private lateinit var adapter: PagerAdapter

	override fun initView(savedInstanceState: Bundle?) {
		tvTitle.text = "我的行程"

		// The title order must match the fragment order below, because tab and page share
		// positions.
		val titles = arrayOf("发布订单", "已接订单", "取消订单")
		val tabEntity = arrayListOf<CustomTabEntity>()
		// map is used only for its side effect of filling tabEntity.
		titles.map { tabEntity.add(TabLayoutBean(it)) }
		mTabLayout.setTabData(tabEntity)

		val list = mutableListOf<BaseFragment>()
		list.add(DriverOrderPushFragment.newInstance())
		list.add(DriverOrderReceivedFragment.newInstance())
		list.add(DriverOrderCancelFragment.newInstance())

		adapter = PagerAdapter(supportFragmentManager, list)
		mViewPager.adapter = adapter
		// A limit of 3 keeps all pages alive, so switching tabs does not recreate them.
		mViewPager.offscreenPageLimit = 3

		mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
			override fun onTabSelect(position: Int) {
				mViewPager.currentItem = position
			}

			override fun onTabReselect(position: Int) {
			}
		})

		mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}

			override fun onPageSelected(position: Int) {
				// Moves the tab highlight when the user swipes between pages.
				mTabLayout.currentTab = position
			}
		})
	}

	override fun layoutId() = R.layout.activity_driver_order

	override fun onClick(v: View?) {

	}
}

/*
 * Shows the user's orders in four tabs, each a fragment paged by a ViewPager. The tab bar and the
 * pager are linked both ways: a tab tap moves the pager, and a swipe moves the tab bar. The
 * intent's tab index picks the page shown first.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.PagerAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.TabLayoutBean
import com.dorraro.rccx.fragment.MyOrderNowCarFragment
import com.dorraro.rccx.fragment.MyOrderReserveCarFragment
import com.dorraro.rccx.fragment.MyOrderShopFragment
import com.dorraro.rccx.fragment.MyOrderTripFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_my_order.*

/**
 * 我的订单: four tabs, opened on the tab given (1 is the reserve-car orders).
 */
class MyOrderActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context, tab: Int): Intent {
            return Intent(context, MyOrderActivity::class.java).putExtra("tab", tab)
        }
    }

    override fun layoutId(): Int = R.layout.activity_my_order

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "我的订单"

        // Titles pair with the fragments below by index.
        val tabEntity = arrayListOf<CustomTabEntity>()
        // map is used only to add one TabLayoutBean per title, in order.
        arrayOf("立即用车", "预约用车", "商城订单", "行程订单").map { tabEntity.add(TabLayoutBean(it)) }
        mTabLayout.setTabData(tabEntity)

        val list = listOf<BaseFragment>(
            MyOrderNowCarFragment.newInstance(),
            MyOrderReserveCarFragment.newInstance(),
            MyOrderShopFragment.newInstance(),
            MyOrderTripFragment.newInstance()
        )
        mViewPager.adapter = PagerAdapter(supportFragmentManager, list)
        // With four pages, a limit of 4 keeps every fragment attached, so switching tabs does not
        // destroy their views.
        mViewPager.offscreenPageLimit = 4

        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mTabLayout.currentTab = position
            }
        })

        // tab is 0-based: 0 立即用车, 1 预约用车, 2 商城订单, 3 行程订单. A missing extra opens the first tab.
        val tab = intent.getIntExtra("tab", 0)
        // The pager and the tab bar are both set directly instead of relying on the page listener
        // to sync the tab bar.
        mViewPager.currentItem = tab
        mTabLayout.currentTab = tab
    }
}

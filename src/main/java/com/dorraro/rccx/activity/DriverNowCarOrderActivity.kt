/*
 * Hosts DriverNowCarOrderPushFragment, made by its newInstance factory, in the shared container
 * layout under the 立即用车订单 title. The order content and actions all come from the fragment.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.fragment.DriverNowCarOrderPushFragment

/**
 * 立即用车订单 (driver side): holds DriverNowCarOrderPushFragment.
 */
class DriverNowCarOrderActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_container

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "立即用车订单"
        // replace makes this fragment the only content of the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, DriverNowCarOrderPushFragment.newInstance())
            .commit()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, DriverNowCarOrderActivity::class.java)
        }
    }
}

/*
 * Shop screen that only inflates its layout and sets the title; callers open it through the
 * companion's newIntent instead of building the Intent themselves.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity

class ShopActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_shop

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "商城"
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ShopActivity::class.java)
        }
    }
}

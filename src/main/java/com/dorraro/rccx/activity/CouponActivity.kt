/*
 * Hosts VoucherFragment in the shared container layout under the 优惠券 title; all coupon content
 * comes from the fragment.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.fragment.VoucherFragment

/**
 * 优惠券: holds VoucherFragment.
 */
class CouponActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_container

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "优惠券"
        // The fragment is placed with replace, so it becomes the only content of the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, VoucherFragment())
            .commit()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, CouponActivity::class.java)
        }
    }
}

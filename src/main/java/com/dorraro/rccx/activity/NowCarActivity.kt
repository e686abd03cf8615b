/*
 * Hosts NowCarFragment in the shared container layout under the 立即用车 title; all of the screen's
 * content comes from the fragment.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.fragment.NowCarFragment

/**
 * 立即用车: holds NowCarFragment.
 */
class NowCarActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_container

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "立即用车"
        // replace makes this fragment the only content of the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, NowCarFragment())
            .commit()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, NowCarActivity::class.java)
        }
    }
}

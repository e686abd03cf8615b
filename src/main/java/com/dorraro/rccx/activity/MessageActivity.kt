/*
 * Hosts MessageFragment, created by its newInstance factory, in the shared container layout under
 * the 消息 title. The messages are loaded and shown by the fragment.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.fragment.MessageFragment

/**
 * 消息: holds MessageFragment.
 */
class MessageActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_container

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "消息"
        // replace makes this fragment the only content of the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, MessageFragment.newInstance())
            .commit()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MessageActivity::class.java)
        }
    }
}

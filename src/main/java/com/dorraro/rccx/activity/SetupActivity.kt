/*
 * Settings screen: it sets its title and wires two rows, one that clears Glide's disk cache in the
 * background and one that opens VersionActivity through that activity's newIntent builder.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.application.GlideApp
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_my_setting.*
import org.jetbrains.anko.doAsync

class SetupActivity : BaseActivity() {


    override fun layoutId(): Int = R.layout.activity_my_setting
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "设置"
        vClearCache.setOnClickListener {
            doAsync {
                // Glide requires clearDiskCache to run off the main thread, which is why the call
                // sits inside doAsync rather than directly in the click listener.
                GlideApp.get(this@SetupActivity).clearDiskCache()
            }
            toast("清理成功")
        }
        vCheckVersion.setOnClickListener {
            startActivity(VersionActivity.newIntent(this))
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SetupActivity::class.java)
        }
    }
}

/*
 * Shows the unregistered store-owner layout and at once asks the server about the owner through
 * HttpHelper.boss. A successful response closes the screen and shows the server's message, while a
 * failure only shows the error and leaves the screen open.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.ShopBossBean
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.toast

class ShopBoosActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_shop_boos_unregister
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "店老板"
        // The request fires from initView, so every opening of the screen repeats the call.
        getBoss()
    }

    private fun getBoss() {
        HttpHelper.boss(object : MyCallback<ShopBossBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(bean: ShopBossBean) {
                finish()
                toast(bean.msg)

            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ShopBoosActivity::class.java)
        }
    }
}

/*
 * Shows the installed version from UserInfo at once and fills in the newest version when the
 * server replies. A failed request toasts the message and leaves the second line as the layout has
 * it.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_version.*
import org.json.JSONObject

/**
 * The installed version and the newest one the server knows.
 */
class VersionActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_version

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "版本信息"
        tvVersion.text = String.format("当前版本：%s", UserInfo.getInstance().appVersion)
        HttpHelper.getVersion(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // A reply with no data shows the label with nothing after it.
                tvNewVersion.text = String.format("最新版本：%s", json?.optString("version") ?: "")
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, VersionActivity::class.java)
        }
    }
}

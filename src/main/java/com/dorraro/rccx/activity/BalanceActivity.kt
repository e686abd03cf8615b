/*
 * Shows the balance with a button to RechargeActivity. The fetch sits in onResume rather than
 * initView, so the first display and each return to the screen go through the same request.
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
import kotlinx.android.synthetic.main.activity_balance.*
import org.json.JSONObject

/**
 * 余额: the balance, fetched again on every resume (e.g. back from recharging).
 */
class BalanceActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_balance

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "余额"
        vRecharge.setOnClickListener { startActivity(RechargeActivity.newIntent(this)) }
    }

    override fun onResume() {
        super.onResume()
        // The token is sent as openid, as in the other user requests in these screens.
        HttpHelper.getBalance(mapOf("openid" to UserInfo.getInstance().token), object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // A reply with no body still sets the text, leaving only the currency sign.
                tvBalance.text = String.format("¥ %s", json?.optString("balance") ?: "")
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, BalanceActivity::class.java)
        }
    }
}

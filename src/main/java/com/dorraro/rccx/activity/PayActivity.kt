/*
 * Shows the amount passed in and offers two ways to pay the order named in the intent. Balance
 * payment posts the order, amount and token; on success it sets RESULT_OK and closes, so the
 * caller can react through its result. WeChat payment posts the same order with fixed zero extras
 * and turns the reply into a WechatDataBean for Utils.wxPay. That path sets no result on this
 * screen.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.WechatDataBean
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_pay.*
import org.json.JSONObject

/**
 * Pays an order from the balance (RESULT_OK once the server says paid) or hands it to WeChat.
 */
class PayActivity : BaseActivity() {

    /**
     * Both values come from the caller as strings and are sent back unchanged; fee is shown and
     * charged as given, not recomputed here.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") ?: "" }
    private val fee by lazy { intent.getStringExtra("fee") ?: "" }

    override fun layoutId(): Int = R.layout.activity_pay

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "支付"
        tvFee.text = String.format("¥ %s", fee)
        vBalancePay.setOnClickListener { balancePay() }
        vWxPay.setOnClickListener { wxPay() }
    }

    private fun balancePay() {
        val map = mapOf("openid" to UserInfo.getInstance().token, "order_id" to orderId, "amount" to fee)
        HttpHelper.payOrder(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(msg)
                // The result is set before finish so that the caller receives it.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun wxPay() {
        val params = mutableMapOf<String, String>()
        params["openid"] = UserInfo.getInstance().token
        params["order_id"] = orderId
        // No surcharge or coupon is applied: add_price, coupon_id and coupon_price are all fixed
        // at 0.
        params["add_price"] = "0"
        params["amount"] = fee
        params["type"] = "1"
        params["coupon_id"] = "0"
        params["coupon_price"] = "0"
        HttpHelper.payByWeChat(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // The reply object is turned back into a string so that Gson can map its fields
                // onto WechatDataBean.
                Utils.wxPay(this@PayActivity, Gson().fromJson(json.toString(), WechatDataBean::class.java))
            }
        })
    }

    companion object {
        fun newIntent(context: Context, orderId: String, fee: String): Intent {
            return Intent(context, PayActivity::class.java)
                .putExtra("orderId", orderId)
                .putExtra("fee", fee)
        }
    }
}

/*
 * Tops up the user's balance through WeChat Pay. The balance first shows the cached UserInfo
 * value, and each onResume fetches user data again and writes it into the shared UserInfo
 * singleton and the label. The recharge button checks the amount and asks the server for a
 * recharge order. The returned order id goes to payByWeChat, whose response is parsed into
 * WechatDataBean and handed to Utils.wxPay, so the two requests always run in that order.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.UserDataBean
import com.dorraro.rccx.bean.WechatDataBean
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.log
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_recharge.*
import org.json.JSONObject

class RechargeActivity : BaseActivity() {
    private var bankId: String = ""
    private var bankName: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_recharge
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "充值"
        // This is the cached value, shown until the refresh started in onResume replaces it.
        tvBalance.text = String.format("￥ %s", UserInfo.instance.money)
        vRecharge.setOnClickListener {
            postData()
        }
        tvPayment.setOnClickListener {
            startActivity(MyBankCardActivity.newIntent(this, true))
        }
    }

    /**
     * Runs on first show and again on every return to this screen, such as coming back from the
     * bank card list or from payment, so the balance is fetched afresh each time.
     */
    override fun onResume() {
        super.onResume()
        HttpHelper.getUserData(object : MyCallback<UserDataBean>() {
            override fun onFail(msg: String) {
                toast(this@RechargeActivity, msg)
            }

            override fun onResponse(bean: UserDataBean) {
                bean.data.let {
                    UserInfo.instance.nickname = it.nickname
                    UserInfo.instance.faceUrl = it.header_img
                    UserInfo.instance.phone = it.mobile
                    // haveCar is true only when type is exactly the string "2".
                    UserInfo.instance.haveCar = it.type == "2"
                    UserInfo.instance.money = it.balance
                    tvBalance.text = String.format("¥ %s", it.balance)
                }
            }
        })
    }

    private fun postData() {
        val money = etMoney.text.toString()
        // Only emptiness is checked here, so any other text, such as "0", goes to the server as
        // typed.
        if (money.isEmpty()) {
            toast(this, "请填写金额")
            return
        }
        HttpHelper.recharge(money, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@RechargeActivity, msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // A null json gives an empty order id, which is still passed on to wxPay.
                val orderId = json?.optString("order_id") ?: ""
                wxPay(orderId)
            }
        })
    }


    /**
     * add_price, coupon_id and coupon_price are fixed at "0" and type at "5", and the amount is
     * read from the field again when this runs.
     */
    private fun wxPay(orderId: String) {
        val params = mutableMapOf<String, String>()
        params["openid"] = UserInfo.instance.token
        params["order_id"] = orderId
        params["add_price"] = "0"
        params["amount"] = etMoney.text.toString()
        params["type"] = "5"
        params["coupon_id"] = "0"
        params["coupon_price"] = "0"
        HttpHelper.payByWeChat(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@RechargeActivity, msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                log(json.toString())
                // The whole response object is turned back into text and parsed by Gson into the
                // payment bean.
                val bean = Gson().fromJson<WechatDataBean>(
                    json.toString(),
                    object : TypeToken<WechatDataBean>() {}.type
                )
                Utils.wxPay(this@RechargeActivity, bean)
            }
        })
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, RechargeActivity::class.java)
            return intent
        }
    }
}

/*
 * Registers a new account with a phone number and an SMS code. Get code checks the number's length
 * and requests a code for "register". On a response it disables the button and starts a countdown
 * that reschedules itself once a second on the button. Register checks phone and code, then sends
 * them with place, stuff and a display name built from the number. On a response it stores the
 * returned openid as the UserInfo token, sets RESULT_OK and closes, so a caller that started the
 * screen for a result sees success.
 */
package com.dorraro.rccx.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject
import org.xutils.common.util.LogUtil

class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Seconds left before another code can be requested; it is reset to 60 on reaching 0, so the
     * next send counts from the top.
     */
    private var time: Int = 60

    override fun layoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "注册"
        vGetCode.setOnClickListener(this)
        vLogin.setOnClickListener(this)
        vRegister.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == vGetCode) {
            getCode()
        } else if (v == vLogin) {
            finish()
        } else if (v == vRegister) {
            register()
        }
    }

    /**
     * Each call posts one tick a second later, so the button shows 59s down to 1s, and the tick
     * that reaches 0 restores the text and makes the button clickable again, 60 seconds in all.
     */
    private fun countdown() {
        vGetCode.postDelayed({
            // A closed screen stops the chain, so nothing holds it.
            if (isDestroyed) return@postDelayed
            time--
            if (time == 0) {
                time = 60
                vGetCode.text = "发送验证码"
                vGetCode.isClickable = true
            } else {
                vGetCode.text = String.format("%ss", time)
                countdown()
            }
        }, 1000)
    }

    private fun getCode() {
        val phone = etPhone.text.toString()
        // Only the length is checked, so any 11 characters pass.
        if (phone.isEmpty() || phone.length != 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        HttpHelper.authCode(phone, "register", object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                LogUtil.e(msg)
                toast(this@RegisterActivity, msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(this@RegisterActivity, msg)
                // A second answer while the countdown runs starts no second chain.
                if (!vGetCode.isClickable) return
                vGetCode.isClickable = false
                countdown()
            }
        })
    }

    private fun register() {
        val params = hashMapOf<String, String>()
        val phone = etPhone.text.toString()
        if (phone.isEmpty() || phone.length != 11) {
            toast(this, "请输入正确的手机号")
            return
        }
        val code = etCode.text.toString()
        if (code.isEmpty()) {
            toast(this, "请输入验证码")
            return
        }
        val place = etPlace.text.toString()
        val stuff = etStuff.text.toString()
        params.apply {
            put("source", "2")
            put("mobile", phone)
            put("msg_code", code)

            // substring(7) of an 11-character number gives its last four digits, so 13812345678
            // gives the name 尾号5678.
            put("name", "尾号" + phone.substring(7))
            put("place", place)
            put("stuff", stuff)
        }
        HttpHelper.register(params, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                LogUtil.e(msg)
                toast(this@RegisterActivity, msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(this@RegisterActivity, msg)
                json?.let {
                    // getString throws if openid is absent, and a null json skips the token but
                    // still reports RESULT_OK.
                    UserInfo.instance.token = it.getString("openid")
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    companion object {
        /**
         * Both extras default to empty strings when not given.
         */
        fun newIntent(
            context: Context,
            accessToken: String = "",
            openid: String = ""
        ): Intent {
            return Intent(context, RegisterActivity::class.java).apply {
                putExtra("accessToken", accessToken)
                putExtra("openid", openid)
            }
        }
    }
}

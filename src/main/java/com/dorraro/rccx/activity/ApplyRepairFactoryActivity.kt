/*
 * Shows a form for the repair-shop application, filled from the stored application when the server
 * returns one. On submit it sends the three fields with the user's token. A successful submit
 * toasts the server message and closes the screen; a failed one toasts and stays open so the user
 * can try again.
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
import kotlinx.android.synthetic.main.activity_apply_repair_factory.*
import org.json.JSONObject

/**
 * 申请维修厂: the stored application fills the form; submitting sends it again.
 */
class ApplyRepairFactoryActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_apply_repair_factory

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "申请维修厂"
        vCommit.setOnClickListener { commit() }
        HttpHelper.repairerInfo(object : StringCallback() {
            // A failed load shows nothing and leaves the fields empty, so the user sees a blank
            // form.
            override fun onFail(code: Int, msg: String) {
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // A reply with no data also leaves the fields as they are.
                json ?: return
                etName.setText(json.optString("name"))
                etPhone.setText(json.optString("mobile"))
                etAddress.setText(json.optString("address"))
            }
        })
    }

    private fun commit() {
        // Fields are sent as the text currently in the views, whether empty or not.
        val map = mutableMapOf<String, Any>()
        map["openid"] = UserInfo.getInstance().token
        map["name"] = etName.text.toString()
        map["mobile"] = etPhone.text.toString()
        map["address"] = etAddress.text.toString()
        HttpHelper.repairerApply(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(msg)
                finish()
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, ApplyRepairFactoryActivity::class.java)
        }
    }
}

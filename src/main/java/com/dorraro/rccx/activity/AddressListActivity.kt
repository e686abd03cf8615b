/*
 * Lists the user's addresses as rows built by hand into layoutList, and wires each row's
 * set-default and delete buttons to a request. getData fetches the list and rebuilds every row.
 * reload makes a callback that, on success, toasts the server message and calls getData again, so
 * every change is followed by a fresh fetch. A reply without a list shows an empty screen.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_address_list.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * 我的地址: one row per address, each with set-default and delete; the list reloads after either.
 */
class AddressListActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_address_list

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "我的地址"
        getData()
    }

    private fun getData() {
        HttpHelper.myAddress(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                val list = json?.optJSONArray("list") ?: JSONArray()
                // Old rows are cleared first, so a reload after set-default or delete replaces the
                // list instead of appending to it.
                layoutList.removeAllViews()
                for (i in 0 until list.length()) {
                    layoutList.addView(row(list.getJSONObject(i)))
                }
            }
        })
    }

    private fun row(item: JSONObject): View {
        val view = layoutInflater.inflate(R.layout.item_address_list, layoutList, false)
        // The id is captured per row, so each row's buttons act on their own address.
        val id = item.optString("id")
        view.findViewById<TextView>(R.id.tvName).text =
            String.format("%s  %s", item.optString("name"), item.optString("mobile"))
        view.findViewById<TextView>(R.id.tvAddress).text = item.optString("address")
        view.findViewById<TextView>(R.id.vDefault).run {
            // An is_default of 1 marks the current default. Any other value, including a missing
            // key (optInt gives 0), offers to make it the default.
            text = if (item.optInt("is_default") == 1) "默认地址" else "设为默认"
            // Each click builds a fresh reload callback, so the list is fetched again once the
            // server answers.
            setOnClickListener { HttpHelper.defaultAddress(id, reload()) }
        }
        view.findViewById<TextView>(R.id.vDelete).setOnClickListener { HttpHelper.delAddress(id, reload()) }
        return view
    }

    /** Shows the server's message and reloads the list after a change. */
    private fun reload() = object : StringCallback() {
        override fun onFail(code: Int, msg: String) {
            toast(msg)
        }

        override fun onResponse(json: JSONObject?, msg: String) {
            toast(msg)
            // Refetching redraws all rows, so the default label moves to whichever address the
            // server now reports as default.
            getData()
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AddressListActivity::class.java)
        }
    }
}

package com.dorraro.rccx.fragment

import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast

import org.json.JSONObject

class DelOrderResponse(private val confirm: DelOrderConfirm): StringCallback() {
    /**
     * The reply may come after the fragment has left; its toast is then dropped.
     */
    override fun onFail(code: Int, msg: String) {
        confirm.fragment.toast(msg)
    }

    /**
     * Reloads the list after a successful delete.
     */
    override fun onResponse(json: JSONObject, msg: String) {
        confirm.fragment.toast(msg)
        confirm.fragment.onRefreshData("1")
    }
}

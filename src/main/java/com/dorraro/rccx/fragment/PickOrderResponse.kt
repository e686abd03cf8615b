package com.dorraro.rccx.fragment

import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast

import org.json.JSONObject

class PickOrderResponse(private val confirm: PickOrderConfirm): StringCallback() {
    /**
     * The reply may come after the fragment has left; its toast is then dropped.
     */
    override fun onFail(code: Int, msg: String) {
        confirm.fragment.toast(msg)
    }

    /**
     * Reloads the list so the picked-up order shows its new state.
     */
    override fun onResponse(json: JSONObject, msg: String) {
        confirm.fragment.toast(msg)
        confirm.fragment.onRefreshData("1")
    }
}

package com.dorraro.rccx.fragment

import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast

import org.json.JSONObject

class DelOrderResponse(private val confirm: DelOrderConfirm): StringCallback() {
    /**
     * `requireContext` throws if the fragment is detached when the reply arrives.
     */
    override fun onFail(code: Int, msg: String) {
        confirm.fragment.requireContext().toast(msg)
    }

    /**
     * Reloads the list after a successful delete.
     */
    override fun onResponse(json: JSONObject, msg: String) {
        confirm.fragment.toast(msg)
        confirm.fragment.getData()
    }
}

/*
 * Turns a confirmed go-to-pickup dialog into a driverOrderGo request for one order, and
 * GoOrderResponse then shows a toast and reloads page 1.
 */
package com.dorraro.rccx.fragment

import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.weight.TipDialog

class GoOrderConfirm(
    val fragment: DriverNowCarOrderPushFragment,
    private val id: String,
    private val dialog: TipDialog
): TipDialog.Callback {
    override fun onCancel() {}

    override fun onOk() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["order_id"] = id
        map["type"] = "1"
        HttpHelper.driverOrderGo(map, GoOrderResponse(this))
        // Dismissed after the request call, so closing the dialog does not wait on the reply.
        dialog.dismiss()
    }
}

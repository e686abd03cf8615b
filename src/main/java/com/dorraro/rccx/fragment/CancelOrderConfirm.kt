/*
 * Turns a confirmed cancel dialog into a driverOrderCancel request for one order, and
 * CancelOrderResponse then shows a toast and reloads page 1.
 */
package com.dorraro.rccx.fragment

import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.weight.TipDialog

class CancelOrderConfirm(
    val fragment: DriverNowCarOrderPushFragment,
    private val id: String,
    private val dialog: TipDialog
): TipDialog.Callback {
    override fun onCancel() {}

    override fun onOk() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        // No type field is sent, unlike the other order actions.
        map["order_id"] = id
        HttpHelper.driverOrderCancel(map, CancelOrderResponse(this))
        dialog.dismiss()
    }
}

/*
 * Turns a confirmed pickup dialog into a driverOrderPick request for one order, and
 * PickOrderResponse then shows a toast and reloads page 1.
 */
package com.dorraro.rccx.fragment

import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.weight.TipDialog

class PickOrderConfirm(
    val fragment: DriverNowCarOrderPushFragment,
    private val id: String,
    private val dialog: TipDialog
): TipDialog.Callback {
    /**
     * Declining sends no request.
     */
    override fun onCancel() {}

    override fun onOk() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["order_id"] = id
        // Sent as "1", like the arrive and go actions.
        map["type"] = "1"
        HttpHelper.driverOrderPick(map, PickOrderResponse(this))
        dialog.dismiss()
    }
}

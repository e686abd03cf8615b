/*
 * Turns a confirmed delete dialog into a delOrder request for one order, and DelOrderResponse then
 * shows a toast and reloads page 1.
 */
package com.dorraro.rccx.fragment

import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.weight.TipDialog

class DelOrderConfirm(
    val fragment: DriverNowCarOrderPushFragment,
    private val id: String,
    private val dialog: TipDialog
): TipDialog.Callback {
    override fun onCancel() {}

    override fun onOk() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["order_id"] = id
        // This is the only order action that sends type "0".
        map["type"] = "0"
        HttpHelper.delOrder(map, DelOrderResponse(this))
        dialog.dismiss()
    }
}

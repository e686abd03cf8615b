/*
 * Builds a passenger order's buttons from independent conditions rather than one branch per
 * status, so several can show together. listOfNotNull drops the conditions that are not met before
 * the rest go to bindTrip.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.MyOrderReserveCarBean

/**
 * A passenger's orders. Buttons: cancel up to status 1 (待出发); pay while unpaid and below 5
 * (已完成); confirm arrival at 4 (已到达); comment at 5; delete at 5 and 6 (已取消).
 */
class MyOrderReserveCarAdapter : BaseAdapter<MyOrderReserveCarBean.DataBean>() {

    interface Callback {
        fun onCancel(id: String)
        fun onPay(orderId: String, fee: String)
        fun onComment(id: String)
        fun onArrived(id: String)
        fun onDel(id: String)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getLayoutId() = R.layout.item_trip

    override fun onBind(holder: ViewHolder, item: MyOrderReserveCarBean.DataBean, position: Int) {
        val id = item.id
        val status = item.status
        // Example: status 1 unpaid gives cancel and pay; status 4 unpaid gives pay and confirm;
        // status 5 gives comment and delete; status 6 gives only delete; status 2 or 3 when paid
        // gives none.
        val buttons = listOfNotNull(
            if (status <= 1) R.id.vCancel to { callback?.onCancel(id) } else null,
            if (item.is_pay == 0 && status < 5) R.id.vPay to { callback?.onPay(id, item.amount) } else null,
            if (status == 4) R.id.vConfirm to { callback?.onArrived(id) } else null,
            if (status == 5) R.id.vComment to { callback?.onComment(id) } else null,
            if (status >= 5) R.id.vDel to { callback?.onDel(id) } else null
        )
        // Info reads "2人  30元（已支付）" once is_pay is 1, and "2人  30元" otherwise.
        holder.bindTrip(item.from, item.to, item.order_time, "${item.nums}人  ${item.amount}元${if (item.is_pay == 1) "（已支付）" else ""}",
            item.status_txt, *buttons.toTypedArray())
    }
}

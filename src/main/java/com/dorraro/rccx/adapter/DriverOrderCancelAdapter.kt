/*
 * Lists a driver's cancelled orders as item_trip rows; bindTrip shows only the delete button, and
 * a tap hands the row's id to the public callback.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.DriverOrderReceivedBean

/** A driver's cancelled orders; each can be deleted. */
class DriverOrderCancelAdapter : BaseAdapter<DriverOrderReceivedBean.DataBean>() {

    interface Callback {
        fun onDel(id: String)
    }

    /**
     * Public and nullable; while it is unset, a delete tap does nothing because the call goes
     * through ?.
     */
    var callback: Callback? = null

    override fun getLayoutId() = R.layout.item_trip

    override fun onBind(holder: ViewHolder, item: DriverOrderReceivedBean.DataBean, position: Int) =
        holder.bindTrip(item.from, item.to, item.order_time, "${item.nickname}  ${item.nums}人  ${item.amount}元",
            item.status_txt, R.id.vDel to { callback?.onDel(item.id) })
}

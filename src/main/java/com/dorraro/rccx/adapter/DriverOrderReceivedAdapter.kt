/*
 * Maps each received order's status to item_trip buttons and their Callback calls, then fills the
 * row through bindTrip. The navigation button passes a stop's address with its "lat,lng" text: the
 * pickup (from, f_latlng) at status 2 and the destination (to, t_latlng) at status 3. Go and
 * picked-up hand over the whole bean, while cancel, arrived and delete pass only the id.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.DriverOrderReceivedBean

/**
 * Orders a driver has taken. Buttons by status: 1 (待出发) cancel and go; 2 (司机已出发) picked up
 * and navigate to the pickup; 3 (行程中) arrived and navigate to the destination; 5 (已完成) comment
 * and delete; 6 (已取消) delete.
 */
class DriverOrderReceivedAdapter : BaseAdapter<DriverOrderReceivedBean.DataBean>() {

    interface Callback {
        fun onCancel(id: String)
        fun onComment()
        fun onGo(bean: DriverOrderReceivedBean.DataBean)
        fun onCar(bean: DriverOrderReceivedBean.DataBean)
        fun onArrived(id: String)
        fun onDel(id: String)
        fun nav(address: String, point: String)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getLayoutId() = R.layout.item_trip

    override fun onBind(holder: ViewHolder, item: DriverOrderReceivedBean.DataBean, position: Int) {
        val id = item.id
        // Status 4 is not listed, so it lands in else with no buttons, unlike
        // DriverOrderPushAdapter, where 4 shows delete.
        val buttons: Array<Pair<Int, () -> Any?>> = when (item.status) {
            1 -> arrayOf(R.id.vCancel to { callback?.onCancel(id) }, R.id.vGo to { callback?.onGo(item) })
            2 -> arrayOf(R.id.vNav to { callback?.nav(item.from, item.f_latlng) }, R.id.vPick to { callback?.onCar(item) })
            3 -> arrayOf(R.id.vNav to { callback?.nav(item.to, item.t_latlng) }, R.id.vArrive to { callback?.onArrived(id) })
            // onComment gets no id or bean, so nothing in the call identifies the row.
            5 -> arrayOf(R.id.vComment to { callback?.onComment() }, R.id.vDel to { callback?.onDel(id) })
            6 -> arrayOf(R.id.vDel to { callback?.onDel(id) })
            else -> arrayOf()
        }
        // Info reads "nickname mobile  2人  30元", with one space between nickname and mobile and
        // two before the counts.
        holder.bindTrip(item.from, item.to, item.order_time, "${item.nickname} ${item.mobile}  ${item.nums}人  ${item.amount}元",
            item.status_txt, *buttons)
    }
}

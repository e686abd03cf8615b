/*
 * Picks which item_trip buttons bindTrip shows from each published trip's status, and wires each
 * button to a Callback method with the trip id. The row is filled anew on every bind, and bindTrip
 * first hides all buttons, so a reused row keeps no button from a trip with another status.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.DriverOrderPushBean

/**
 * A driver's published trips. Buttons by status: 1 (待出发) cancel and go; 2 (司机已出发) picked
 * up; 3 (行程中) arrived; 4 and above (arrived, done, cancelled) delete.
 */
class DriverOrderPushAdapter : BaseAdapter<DriverOrderPushBean.DataBean>() {

    interface Callback {
        fun onCancel(id: String)
        fun onArrived(id: String)
        fun onGoDestination(id: String)
        fun onGoTake(id: String)
        fun onDel(id: String)
    }

    /**
     * Set through setCallback; while it is null, button taps do nothing.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun getLayoutId() = R.layout.item_trip

    override fun onBind(holder: ViewHolder, item: DriverOrderPushBean.DataBean, position: Int) {
        val id = item.id
        // Status 5 hits in 4..6 and gets only delete; status 0 or 7 falls to else, an empty array,
        // so every button stays hidden.
        val buttons: Array<Pair<Int, () -> Any?>> = when (item.status) {
            1 -> arrayOf(R.id.vCancel to { callback?.onCancel(id) }, R.id.vGo to { callback?.onGoTake(id) })
            2 -> arrayOf(R.id.vPick to { callback?.onGoDestination(id) })
            3 -> arrayOf(R.id.vArrive to { callback?.onArrived(id) })
            in 4..6 -> arrayOf(R.id.vDel to { callback?.onDel(id) })
            else -> arrayOf()
        }
        // Info reads "余2/4座  30元/人" for surplus 2, nums 4 and unit_price 30.
        holder.bindTrip(item.from, item.to, item.order_time, "余${item.surplus}/${item.nums}座  ${item.unit_price}元/人",
            item.status_txt, *buttons)
    }
}

/*
 * Shows passengers' open trips in item_trip rows through bindTrip, with the nickname in the state
 * slot; no buttons are passed, so bindTrip hides all of them.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.ItineraryBean

/** Passengers' open trips, as drivers see them. */
class DriverItineraryAdapter : BaseAdapter<ItineraryBean.DataBean>() {

    override fun getLayoutId() = R.layout.item_trip

    /**
     * Info reads "2人  30元" for nums 2 and amount 30.
     */
    override fun onBind(holder: ViewHolder, item: ItineraryBean.DataBean, position: Int) =
        holder.bindTrip(item.from, item.to, item.order_time, "${item.nums}人  ${item.amount}元", item.nickname)
}

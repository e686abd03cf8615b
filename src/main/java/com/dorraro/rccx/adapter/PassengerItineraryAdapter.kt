/*
 * Shows drivers' open trips in item_trip rows, with seats left and price per person as info, the
 * driver's nickname in the state slot and no buttons.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.ItineraryBean

/** Drivers' open trips, as passengers see them. */
class PassengerItineraryAdapter : BaseAdapter<ItineraryBean.DataBean>() {

    override fun getLayoutId() = R.layout.item_trip

    /**
     * Info reads "余3座  20元/人" for surplus 3 and unit_price 20.
     */
    override fun onBind(holder: ViewHolder, item: ItineraryBean.DataBean, position: Int) =
        holder.bindTrip(item.from, item.to, item.order_time, "余${item.surplus}座  ${item.unit_price}元/人", item.nickname)
}

/*
 * Fills an item_voucher row per voucher: the money after a ￥ sign, the title, and the date after
 * 有效期至 as the expiry line.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.VoucherBean

class VoucherAdapter : BaseAdapter<VoucherBean>() {

    override fun getLayoutId() = R.layout.item_voucher

    override fun onBind(holder: ViewHolder, item: VoucherBean, position: Int) {
        holder.setText(R.id.tvMoney, "￥${item.money}")
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvDate, "有效期至 ${item.date}")
    }
}

/*
 * Shows each string in an item_orchard row's tvText, after the prefix "偷券记录 ".
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder

/** The orchard's coupon-stealing records. */
class OrchardRecordAdapter : BaseAdapter<String>() {

    override fun getLayoutId() = R.layout.item_orchard

    override fun onBind(holder: ViewHolder, item: String, position: Int) = holder.setText(R.id.tvText, "偷券记录 $item")
}

/*
 * Shows each string in an item_orchard row's tvText, after the prefix "邀请好友 ".
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder

/** The orchard's invited friends. */
class OrchardInviteAdapter : BaseAdapter<String>() {

    override fun getLayoutId() = R.layout.item_orchard

    override fun onBind(holder: ViewHolder, item: String, position: Int) = holder.setText(R.id.tvText, "邀请好友 $item")
}

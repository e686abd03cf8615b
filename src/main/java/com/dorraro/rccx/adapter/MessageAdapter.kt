/*
 * Fills an item_message row per message: title, content and create time as given, plus a read
 * label chosen from is_read.
 */
package com.dorraro.rccx.adapter

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.MessageBean

/** Messages with their read state. */
class MessageAdapter : BaseAdapter<MessageBean.DataBean>() {

    override fun getLayoutId() = R.layout.item_message

    override fun onBind(holder: ViewHolder, item: MessageBean.DataBean, position: Int) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvTime, item.create_time)
        // Only is_read 1 shows 已读; 0 or any other value shows 未读.
        holder.setText(R.id.tvRead, if (item.is_read == 1) "已读" else "未读")
    }
}

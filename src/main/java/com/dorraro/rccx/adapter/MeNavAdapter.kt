/*
 * Shows each drawer entry as one TextView, with the title as text and the entry's icon resource as
 * the left compound drawable.
 */
package com.dorraro.rccx.adapter

import android.widget.TextView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.NavBean

/** The profile drawer's entries: icon and title. */
class MeNavAdapter : BaseAdapter<NavBean>() {

    override fun getLayoutId() = R.layout.item_me_nav

    override fun onBind(holder: ViewHolder, item: NavBean, position: Int) {
        val title = holder.get<TextView>(R.id.tvTitle)
        title.text = item.title
        // The top, right and bottom sides get 0, which means no drawable there.
        title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
    }
}

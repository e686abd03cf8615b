/*
 * Shows goods in a two-column grid. An anonymous BaseAdapter binds each item's image, name and
 * price into item_goods, and callers hand the whole list to setDataList, which passes it straight
 * to that adapter.
 */
package com.dorraro.rccx.weight

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter
import com.dorraro.rccx.bean.ShopIndexBean
import com.dorraro.rccx.util.load

/** The shop's goods in two columns; it sits in a scrolling page, so it does not scroll itself. */
class GoodsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val goodsAdapter = object : BaseAdapter<ShopIndexBean.GoodsBean>() {
        override fun getLayoutId() = R.layout.item_goods

        override fun onBind(holder: BaseAdapter.ViewHolder, item: ShopIndexBean.GoodsBean, position: Int) {
            holder.get<ImageView>(R.id.ivImage).load(item.image)
            holder.setText(R.id.tvName, item.name)
            // The price is shown as given after the yuan sign, with no formatting or rounding
            // here.
            holder.setText(R.id.tvPrice, "￥${item.price}")
        }
    }

    init {
        layoutManager = GridLayoutManager(context, 2)
        // With nested scrolling off, the outer page scrolls as one piece and this grid moves along
        // with it.
        isNestedScrollingEnabled = false
        adapter = goodsAdapter
    }

    fun setDataList(list: List<ShopIndexBean.GoodsBean>) = goodsAdapter.setDataList(list)
}

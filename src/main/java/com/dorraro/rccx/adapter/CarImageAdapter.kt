/*
 * Binds each url string to the one ImageView of an item_car_image row through the load extension,
 * so Glide fetches that row's picture.
 */
package com.dorraro.rccx.adapter

import android.widget.ImageView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.util.load

/** Pictures of the driver's car, by url. */
class CarImageAdapter : BaseAdapter<String>() {

    override fun getLayoutId() = R.layout.item_car_image

    override fun onBind(holder: ViewHolder, item: String, position: Int) = holder.get<ImageView>(R.id.ivImage).load(item)
}

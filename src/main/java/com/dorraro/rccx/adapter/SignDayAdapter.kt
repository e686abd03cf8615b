package com.dorraro.rccx.adapter

import android.widget.TextView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder
import com.dorraro.rccx.bean.SignDayBean

/** The month grid: day "0" is an empty cell before the 1st; signed days are circled. */
class SignDayAdapter : BaseAdapter<SignDayBean.DataBean.DayBean>() {

    override fun getLayoutId() = R.layout.item_sign_day

    override fun onBind(holder: ViewHolder, item: SignDayBean.DataBean.DayBean, position: Int) {
        val day = holder.get<TextView>(R.id.tvDay)
        day.text = if (item.day == "0") "" else item.day
        day.setBackgroundResource(if (item.isSign) R.drawable.base_signed else 0)
    }
}

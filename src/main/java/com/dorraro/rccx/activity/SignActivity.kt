/*
 * Daily check-in screen: it loads the user's sign record with HttpHelper.dailySign and shows the
 * totals and a calendar grid for the month, and the sign button posts HttpHelper.sign and then
 * reloads. The grid cells come from the device's current month, and a day is marked signed when
 * the server's day_list holds that day number. Placeholder cells at the front move day 1 under its
 * weekday. getData and sign share no fields, and each load builds a new adapter for the grid.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.SignDayAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.SignDayBean
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_sign.*
import org.json.JSONObject
import java.util.Calendar

class SignActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_sign
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "签到有礼"
        vSign.setOnClickListener {
            sign()
        }
        getData()
    }

    private fun getData() {
        HttpHelper.dailySign(object : MyCallback<SignDayBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(bean: SignDayBean) {
                // An issign value of "1" only dims the button; the click listener stays attached,
                // so a tap still calls sign().
                if (bean.data.issign == "1") {
                    vSign.alpha = 0.4f
                }
                tvSignDays.text = bean.data.total_day
                tvContinuousSignDays.text = bean.data.add_days
                val calendar: Calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so January reads 0 and the +1 gives the month
                // number shown in the header.
                val month = calendar.get(Calendar.MONTH) + 1
                tvYearMonth.text = String.format("%s年%s月", year, month)
                val maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                for (i in 1..maxDayOfMonth) {
                    val dayBean = SignDayBean.DataBean.DayBean()
                    // Matching uses i.toString(), so day 7 is looked up as the text "7".
                    dayBean.isSign = bean.data.day_list.contains(i.toString())
                    dayBean.day = i.toString()
                    bean.data.dayList.add(dayBean)
                }
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // Pad the grid with empty cells up to the weekday of the 1st
                val leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - 1
                // Example: if the 1st falls on a Wednesday, DAY_OF_WEEK is 4 with Sunday as 1,
                // which gives 3 blank cells with day "0", so in the 7-column grid day 1 lands in
                // the fourth column.
                for (i in 0 until leadingBlanks) {
                    val dayBean = SignDayBean.DataBean.DayBean()
                    dayBean.isSign = false
                    dayBean.day = "0"
                    bean.data.dayList.add(0, dayBean)
                }

                val adapter = SignDayAdapter()
                adapter.dataList = bean.data.dayList
                recyclerView.layoutManager = GridLayoutManager(this@SignActivity, 7)
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.adapter = adapter
            }
        })
    }

    private fun sign() {
        HttpHelper.sign(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(msg)
                getData()
            }
        })
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SignActivity::class.java)
        }
    }
}

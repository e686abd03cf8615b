/*
 * Loads one driver trip by the id from the intent and fills the shared itinerary-detail layout
 * with its route, time, free seats and price per person. The commit button, relabelled 预约座位, posts
 * the user's token with the same id to book a seat; success toasts the server message and closes.
 * DriverItineraryDetailActivity fills the same views from the passenger-trip request.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_itinerary_detail.*
import org.json.JSONObject

/**
 * A driver's trip as the passenger sees it, with a button that books a seat.
 */
class PassengerItineraryDetailActivity : BaseActivity() {

    /**
     * A missing extra gives an empty id, which both the detail request and the booking request use
     * unchanged.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }

    override fun layoutId(): Int = R.layout.activity_itinerary_detail

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "行程详情"
        vCommit.text = "预约座位"
        vCommit.setOnClickListener { chooseCar() }
        HttpHelper.getDriverItineraryDetail(mapOf("id" to id), object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // A reply with no data leaves the layout's own text in place.
                json ?: return
                tvStartAddress.text = String.format("出发：%s", json.optString("from"))
                tvEndAddress.text = String.format("到达：%s", json.optString("to"))
                tvTime.text = String.format("时间：%s", json.optString("order_time"))
                // For example, surplus "2" reads 余2座 and unit_price "30" reads 30元/人.
                tvPeople.text = String.format("余%s座", json.optString("surplus"))
                tvMoney.text = String.format("%s元/人", json.optString("unit_price"))
            }
        })
    }

    private fun chooseCar() {
        // The booking carries only the trip id and the token; no seat count is chosen on this
        // screen.
        val map = mapOf("openid" to UserInfo.getInstance().token, "id" to id)
        HttpHelper.chooseCar(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                toast(msg)
                finish()
            }
        })
    }

    companion object {
        fun newIntent(context: Context, id: String): Intent {
            return Intent(context, PassengerItineraryDetailActivity::class.java).putExtra("id", id)
        }
    }
}

/*
 * Lists passengers' trips for a driver in a RecyclerView and opens DriverItineraryDetailActivity
 * for the tapped trip. getData asks for the first page of 20, adding the optional type from the
 * launching intent, and hands the reply's data to the adapter. The activity is the adapter's click
 * listener, so taps resolve against the adapter's current rows.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverItineraryAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.ItineraryBean
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_driver_itinerary_center.*

/**
 * The driver's take-order centre: passengers' trips; a tap opens the trip's detail.
 */
class DriverItineraryCenterActivity : BaseActivity(), OnItemClickListener {

    companion object {
        /**
         * A non-zero [type] is sent along with the trip list request.
         */
        fun newIntent(context: Context, type: Int = 0): Intent {
            return Intent(context, DriverItineraryCenterActivity::class.java).putExtra("type", type)
        }
    }

    // Created in initView; getData and onItemClick depend on it being set first.
    private lateinit var adapter: DriverItineraryAdapter

    override fun layoutId(): Int = R.layout.activity_driver_itinerary_center

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "接单中心"
        adapter = DriverItineraryAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getData()
    }

    override fun onItemClick(v: View?, position: Int) {
        // position comes from BaseAdapter's click handler, which drops stale positions, so it
        // indexes the rows last set by getData.
        startActivity(DriverItineraryDetailActivity.newIntent(this, adapter.dataList[position].id))
    }

    private fun getData() {
        // Only the first page is requested, so trips past the first 20 do not appear on this
        // screen.
        val map = mutableMapOf("page" to "1", "page_size" to "20")
        val type = intent.getIntExtra("type", 0)
        // A type of 0 is the default and leaves the key out; for example, type 2 sends type="2".
        if (type != 0) map["type"] = type.toString()
        HttpHelper.getPassengerItinerary(map, object : MyCallback<ItineraryBean>() {
            override fun onFail(msg: String) {
                toast(msg)
            }

            override fun onResponse(bean: ItineraryBean) {
                adapter.setDataList(bean.data)
            }
        })
    }
}

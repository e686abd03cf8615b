/*
 * Lists driver itineraries and opens the detail of the tapped one. initView creates the adapter,
 * registers the activity as its item listener and attaches it to the RecyclerView. It then
 * requests the page held in page, with 20 entries per page. A successful response replaces the
 * adapter's list, and a failure shows the message as a toast.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.PassengerItineraryAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.ItineraryBean
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.toast

class PassengerItineraryCenterActivity : BaseActivity(), View.OnClickListener, OnItemClickListener {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, PassengerItineraryCenterActivity::class.java)
        }
    }

    /**
     * This lateinit field is assigned in initView before getData runs, so the callbacks and
     * onItemClick can rely on it.
     */
    private lateinit var adapter: PassengerItineraryAdapter

    private var startDistrict = ""
    private var endDistrict = ""
    private var page = 1

    override fun layoutId(): Int {
        return R.layout.activity_passenger_itinerary_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "接单中心"

        adapter = PassengerItineraryAdapter()
        adapter.setOnItemClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@PassengerItineraryCenterActivity)
            // Inside run, a bare adapter means the RecyclerView's own property, so the activity's
            // field has to be named through this@.
            adapter = this@PassengerItineraryCenterActivity.adapter
        }

        getData()
    }

    override fun onClick(v: View?) {

    }

    override fun onItemClick(v: View?, position: Int) {
        // position indexes adapter.dataList, so it is valid only while that list is the one being
        // shown.
        startActivity(PassengerItineraryDetailActivity.newIntent(this, adapter.dataList[position].id))
    }


    private fun getData() {
        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        map["page_size"] = "20"

        HttpHelper.getDriverItinerary(map, object : MyCallback<ItineraryBean>() {
            override fun onFail(msg: String) {
                this@PassengerItineraryCenterActivity.toast(msg)
            }

            override fun onResponse(bean: ItineraryBean) {
                adapter.setDataList(bean.data)
            }
        })
    }
}

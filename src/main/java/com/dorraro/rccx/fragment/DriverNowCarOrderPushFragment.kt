/*
 * Shows the driver's orders in a refreshable RecyclerView and turns each adapter action into a
 * confirmation dialog. init wires up RefreshHelper and DriverOrderPushAdapter, then loads page 1
 * through getData, whose OrderPushDataCallback passes the list to refreshHelper.setData. Each
 * action opens a TipDialog with a matching Confirm object. Confirming sends the request, and its
 * Response object shows the message and, on success, calls onRefreshData("1"). The callbacks share
 * the refreshHelper and adapter fields, so init must run before any reply arrives.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverOrderPushAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.weight.CustomRefreshLayout
import com.dorraro.rccx.weight.TipDialog

/**
 * 立即用车
 */

class DriverNowCarOrderPushFragment: BaseFragment(), OnCustomRefreshListener, View.OnClickListener,
    DriverOrderPushAdapter.Callback {
    companion object {
        fun newInstance(): DriverNowCarOrderPushFragment{
            val fragment = DriverNowCarOrderPushFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read by OrderPushDataCallback; reading either one before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var refreshHelper: RefreshHelper
    lateinit var adapter: DriverOrderPushAdapter

    override fun init() {
        // Needs the fragment's view to exist already, because view!! throws otherwise.
        refreshHelper = RefreshHelper(view!!.findViewById<CustomRefreshLayout>(R.id.refreshLayout), this)
        adapter = DriverOrderPushAdapter()
        adapter.setCallback(this)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        refreshHelper.finishLoading()
        onRefreshData("1")
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_itinerary_order
    }

    /**
     * The current page, set only by onRefreshData and read by getData.
     */
    private var mPage = 1
    override fun onClick(v: View?) {

    }

    override fun onRefreshData(page: String) {
        // A non-numeric page string throws NumberFormatException here, while "2" sets mPage to 2
        // before the load.
        mPage = Integer.parseInt(page)
        getData()
    }

    /**
     * Each adapter action only opens a dialog, and no request is sent until the driver confirms.
     */
    override fun onCancel(id: String) {
        cancelOrder(id)
    }

    override fun onArrived(id: String) {
        driverOrderArrive(id)
    }

    override fun onGoDestination(id: String) {
        driverOrderPick(id)
    }

    override fun onGoTake(id: String) {
        goOrder(id)
    }

    override fun onDel(id: String) {
        delOrder(id)
    }

    /**
     * Loads the page in mPage; every successful order action reloads from page 1 through
     * onRefreshData.
     */
    fun getData() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["type"] = "1"
        map["page"] = mPage.toString()
        // Fixed at 20 orders per request.
        map["page_size"] = "20"
        HttpHelper.getDriverOrders(map, OrderPushDataCallback(this))
    }

    private fun delOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要删除订单?")
        // Delete shares the "cancel" tag with cancelOrder, and arrive shares "pick" with
        // driverOrderPick.
        tipDialog.setListener(requireFragmentManager(), "cancel", DelOrderConfirm(this, id,tipDialog))
    }

    private fun driverOrderArrive(id: String) {
        val tipDialog = TipDialog.getInstance("是否到达目的地?")
        tipDialog.setListener(requireFragmentManager(), "pick", ArriveOrderConfirm(this, id,tipDialog))
    }

    private fun driverOrderPick(id: String) {
        val tipDialog = TipDialog.getInstance("已接到乘客，立即出发?")
        tipDialog.setListener(requireFragmentManager(), "pick", PickOrderConfirm(this, id,tipDialog))
    }

    private fun goOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否出发去接乘客?")
        tipDialog.setListener(requireFragmentManager(), "go", GoOrderConfirm(this, id,tipDialog))
    }

    private fun cancelOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要取消订单?")
        tipDialog.setListener(requireFragmentManager(), "cancel", CancelOrderConfirm(this, id,tipDialog))
    }

}

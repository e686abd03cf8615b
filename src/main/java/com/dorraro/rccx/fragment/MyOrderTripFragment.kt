/*
 * Shows a paged list of driver orders in a RecyclerView, reloaded through pull-to-refresh. init
 * connects a RefreshHelper with a DriverOrderPushAdapter and then loads page 1. RefreshHelper
 * reports each page through onRefreshData, which saves it in mPage and calls getData. getData
 * posts the token, type and page as a query map and passes results to RefreshHelper or toasts the
 * error.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverOrderPushAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.DriverOrderPushBean
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.util.toast

class MyOrderTripFragment : BaseFragment(), OnCustomRefreshListener ,View.OnClickListener{

    companion object {
        /**
         * The arguments bundle is created but holds no entries.
         */
        fun newInstance(): MyOrderTripFragment {
            return MyOrderTripFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
    private lateinit var refreshHelper: RefreshHelper
    private lateinit var adapter: DriverOrderPushAdapter
    /**
     * While this stays empty, getData returns at once and sends nothing.
     */
    private var type = ""
    /**
     * Page to request next, updated only by onRefreshData.
     */
    private var mPage = 1

    override fun init() {
        refreshHelper = RefreshHelper(requireView().findViewById(R.id.refreshLayout), this)
        adapter = DriverOrderPushAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        refreshHelper.finishLoading()
        onRefreshData("1")
    }


    override fun onRefreshData(page: String) {
        // Throws NumberFormatException for a page string that is not an integer.
        mPage = page.toInt()
        getData()
    }
    private fun getData() {
        if (type == "") {
            return
        }
        val params = mutableMapOf<String, String>()
        params["openid"] = UserInfo.instance.token
        params["type"] = type
        params["page"] = "$mPage"
        // Page size is fixed at 20 rows per request.
        params["page_size"] = "20"
        HttpHelper.getDriverOrders(params, object : MyCallback<DriverOrderPushBean>() {
            override fun onFail(msg: String) {
                // A failed request still ends the loading state.
                refreshHelper.finishLoading()
                // this@MyOrderTripFragment is needed because inside the anonymous callback this
                // refers to the MyCallback.
                toast(this@MyOrderTripFragment, msg)
            }

            override fun onResponse(bean: DriverOrderPushBean) {
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_trip
    }

    override fun onClick(v: View?) {
    }
}

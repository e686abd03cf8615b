/*
 * Shows a paged list of driver orders. init connects a RefreshHelper to the refresh layout and a
 * DriverOrderPushAdapter to the RecyclerView, then asks for page 1. RefreshHelper calls back
 * through onRefreshData with a page string, which is stored in mPage before getData runs. getData
 * sends openid, type, page and a page size of 20 to HttpHelper.getDriverOrders. It passes the
 * returned list to refreshHelper.setData, or on failure ends the loading state and toasts the
 * message. No request is sent while type is the empty string.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.fragment_order_now_car.*

class MyOrderNowCarFragment : BaseFragment(), OnCustomRefreshListener,
    View.OnClickListener {

    private lateinit var adapter: DriverOrderPushAdapter
    // Sent as the "type" parameter; getData returns before building the request while this is the
    // empty string.
    private var type: String = ""
    private lateinit var refreshHelper: RefreshHelper
    // Page that the next getData call requests, starting at 1; it is overwritten by every
    // onRefreshData call.
    private var mPage = 1


    companion object {
        fun newInstance(): MyOrderNowCarFragment {
            val args = Bundle()
            val fragment =
                MyOrderNowCarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_now_car
    }

    override fun init() {

        refreshHelper = RefreshHelper(refreshLayout, this)
        adapter = DriverOrderPushAdapter()

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshHelper.finishLoading()
        onRefreshData("1")
    }

    override fun onClick(v: View?) {
    }

    override fun onRefreshData(page: String) {
        // toInt throws NumberFormatException on non-numeric text: "2" gives 2, but an empty string
        // would throw before any request is made.
        mPage = page.toInt()
        getData()
    }

    private fun getData() {
        if (type == "") {
            return
        }
        val data = mutableMapOf<String, String>()
        data["openid"] = UserInfo.instance.token
        data["type"] = type
        data["page"] = "$mPage"
        data["page_size"] = "20"
        HttpHelper.getDriverOrders(data, object : MyCallback<DriverOrderPushBean>() {
            override fun onFail(msg: String) {
                refreshHelper.finishLoading()
                toast(this@MyOrderNowCarFragment, msg)
            }

            override fun onResponse(bean: DriverOrderPushBean) {
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

}

/*
 * Shows the user's messages as a paged, pull-to-refresh list and marks a message as read when it
 * is tapped. init gives the refresh layout to a RefreshHelper with a page size of 10 and loads
 * page 1. RefreshHelper calls onRefreshData with later page numbers, which stores the page in
 * mPage and calls getData. getData sends the token and page to the server and passes the result,
 * together with the adapter, to RefreshHelper.setData. A tap calls read, which updates the local
 * item only after the server succeeds.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorraro.rccx.R
import com.dorraro.rccx.activity.MyOrderActivity
import com.dorraro.rccx.adapter.MessageAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.MessageBean
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.util.toast

import kotlinx.android.synthetic.main.fragment_message.*

import org.json.JSONObject

class MessageFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener,
    OnItemClickListener {
    private lateinit var adapter: MessageAdapter
    private lateinit var refreshHelper: RefreshHelper
    private var type: String = ""

    companion object {
        /**
         * The arguments bundle is empty; this fragment reads no arguments.
         */
        fun newInstance() = MessageFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun init() {
        refreshHelper = RefreshHelper(refreshLayout, this)
        refreshHelper.setPageSize(10)
        adapter = MessageAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        recyclerView.adapter = adapter
        // Loads the first page directly, as a string to match the listener's page parameter.
        onRefreshData("1")
    }

    /**
     * Page sent by the next getData call; only onRefreshData sets it.
     */
    private var mPage = 1

    override fun onRefreshData(page: String) {
        // The page string must be numeric, for example "2" sets mPage to 2; a non-numeric string
        // makes toInt throw NumberFormatException.
        mPage = page.toInt()
        getData()
    }

    override fun onClick(v: View?) {

    }

    override fun onItemClick(v: View, position: Int) {
        // The position indexes the adapter's current dataList, so it refers to the items currently
        // shown.
        val bean = adapter.dataList[position]
        read(bean)
    }

    private fun getData() {
        // Insertion-ordered request parameters: openid first, then page.
        val map: MutableMap<String, String> = LinkedHashMap()
        map["openid"] = UserInfo.instance.token
        map["page"] = mPage.toString()

        HttpHelper.getMessage(map, object : MyCallback<MessageBean>() {
            override fun onFail(msg: String) {
                // Ends RefreshHelper's loading state on failure before the error is shown.
                refreshHelper.finishLoading()
                this@MessageFragment.toast(msg)
            }

            override fun onResponse(bean: MessageBean) {
                // The adapter is passed along with the page's data so RefreshHelper can place the
                // items in it.
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    // Marks the message as read, then opens the order list
    private fun read(bean: MessageBean.DataBean) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["openid"] = UserInfo.instance.token
        map["id"] = bean.id
        HttpHelper.readMsg(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                this@MessageFragment.toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                // The read flag changes only on the local item and only after the server confirms;
                // notifyDataSetChanged then redraws the whole list.
                bean.is_read = 1
                adapter.notifyDataSetChanged()
                // Opens the order list with the same argument 1 that the order entry in MeFragment
                // uses.
                startActivity(MyOrderActivity.newIntent(mContext, 1))
            }
        })
    }
}

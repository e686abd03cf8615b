/*
 * Shows a driver's cancelled orders in a paged, pull-to-refresh list and lets the driver delete
 * one after confirming in a dialog. init wires a RefreshHelper around the refresh layout and the
 * adapter, loads page 1, then registers on EventBus. onRefreshData stores the requested page in
 * mPage, and getData sends it with the user's token and a page size of 20, passing the result to
 * RefreshHelper.setData. A ReferrerEvent or a successful delete reloads from page 1, and the
 * EventBus registration made in init is undone in onDestroy.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverOrderCancelAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.DriverOrderReceivedBean
import com.dorraro.rccx.event.ReferrerEvent
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.CustomRefreshLayout
import com.dorraro.rccx.weight.TipDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class DriverOrderCancelFragment : BaseFragment(),
    OnCustomRefreshListener,
    View.OnClickListener,
    DriverOrderCancelAdapter.Callback {
    private lateinit var adapter: DriverOrderCancelAdapter
    private lateinit var refreshHelper: RefreshHelper
    /**
     * Page number sent by getData; it is changed only through onRefreshData.
     */
    private var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_itinerary_order
    }

    override fun init() {
        refreshHelper = RefreshHelper(
            requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout),
            this
        )
        adapter = DriverOrderCancelAdapter()
        adapter.callback = this

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        refreshHelper.finishLoading()
        // The first load is started before EventBus registration, so an event posted in between is
        // not received here.
        onRefreshData("1")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Subscribing with type Any receives every posted event; only ReferrerEvent triggers a reload,
     * and all others are ignored.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }

    override fun onClick(v: View) {
    }

    override fun onRefreshData(page: String) {
        // toInt throws NumberFormatException if the refresh layer passes a non-numeric page
        // string.
        mPage = page.toInt()
        getData()
    }

    /**
     * Called by the adapter through its callback; it only opens the confirmation dialog, and
     * nothing is sent until onOk.
     */
    override fun onDel(id: String) {
        delOrder(id)
    }

    private fun delOrder(id: String) {
        val dialog = TipDialog.getInstance("是否要删除订单?")
        dialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {
                val map: MutableMap<String, String> = LinkedHashMap()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                map["type"] = "2"
                HttpHelper.delOrder(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        this@DriverOrderCancelFragment.toast(msg)
                    }

                    override fun onResponse(json: JSONObject, msg: String) {
                        this@DriverOrderCancelFragment.toast(msg)
                        // Reloads from page 1.
                        onRefreshData("1")
                    }
                })
                // The dialog closes as soon as the request is sent, without waiting for the reply,
                // so the outcome is shown only as a toast.
                dialog.dismiss()
            }

            override fun onCancel() {}
        })
    }

    fun getData() {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["openid"] = UserInfo.getInstance().token
        map["page"] = mPage.toString()
        map["page_size"] = "20"

        // On failure only the loading indicator is stopped and the list is left as it was; on
        // success the adapter and the page's data are handed to RefreshHelper.setData.
        HttpHelper.getDriverCancelOrders(map, object : MyCallback<DriverOrderReceivedBean>() {
            override fun onFail(msg: String) {
                refreshHelper.finishLoading()
                this@DriverOrderCancelFragment.toast(msg)
            }

            override fun onResponse(bean: DriverOrderReceivedBean) {
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null but carries no values.
         */
        fun newInstance(): DriverOrderCancelFragment {
            val fragment = DriverOrderCancelFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}

/*
 * Shows the driver's pushed orders in a paged list and turns each row action into a confirmed
 * server request. The adapter reports taps through the Callback overrides. Each of these opens a
 * TipDialog, and pressing OK posts the user token and order id; a successful reply shows the
 * server message and reloads page 1. Every load goes through onRefreshData, which stores the page
 * in mPage before getData reads it. A ReferrerEvent posted on the default EventBus also reloads
 * page 1 while the fragment is registered.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverOrderPushAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.DriverOrderPushBean
import com.dorraro.rccx.event.ReferrerEvent
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.TipDialog
import kotlinx.android.synthetic.main.fragment_itinerary_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class DriverOrderPushFragment : BaseFragment(), OnCustomRefreshListener, View.OnClickListener,
    DriverOrderPushAdapter.Callback {

    companion object {
        /**
         * Attaches an empty Bundle, and nothing in this class reads arguments from it.
         */
        fun newInstance(): DriverOrderPushFragment {
            val fragment = DriverOrderPushFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both fields are assigned in init. A callback or load that runs before init would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var refreshHelper: RefreshHelper
    private lateinit var adapter: DriverOrderPushAdapter

    override fun init() {
        refreshHelper = RefreshHelper(refreshLayout, this)
        adapter = DriverOrderPushAdapter()
        adapter.setCallback(this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // finishLoading is called before the first request, and page 1 is then fetched directly
        // rather than through a refresh gesture.
        refreshHelper.finishLoading()
        onRefreshData("1")
        // Registration must stay paired with the unregister in onDestroy. EventBus throws if the
        // same subscriber is registered twice, so init must not run again without it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }

    /**
     * Holds the page that getData sends. It is written only by onRefreshData and starts at 1.
     */
    private var mPage = 1

    override fun onRefreshData(page: String) {
        // The page arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException. For example, "3" makes getData send page=3.
        mPage = page.toInt()
        getData()
    }

    /**
     * Each adapter callback forwards the row's order id to one confirm-then-request method below.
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

    private fun delOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要删除订单?")
        // No request is built until OK is pressed. The empty onCancel means dismissing the dialog
        // sends nothing.
        tipDialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {
                val map = LinkedHashMap<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                // Deletion sends type "0". The arrive, pick and go requests send "1", and cancel
                // sends no type.
                map["type"] = "0"
                HttpHelper.delOrder(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                    }

                    override fun onResponse(json: JSONObject?, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                        // After a successful action the list reloads from page 1.
                        onRefreshData("1")
                    }
                })
                // The dialog closes as soon as the request is dispatched, without waiting for the
                // reply. A failure is reported only by a toast.
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    private fun driverOrderArrive(id: String) {
        val tipDialog = TipDialog.getInstance("是否到达目的地?")
        // Uses the same dialog tag as driverOrderPick below. The two differ in prompt and
        // endpoint.
        tipDialog.setListener(requireFragmentManager(), "pick", object : TipDialog.Callback {
            override fun onOk() {
                val map = LinkedHashMap<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                map["type"] = "1"
                HttpHelper.driverOrderArrive(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                    }

                    override fun onResponse(json: JSONObject?, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                        onRefreshData("1")
                    }
                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Confirms that the passenger has been collected, then calls driverOrderPick. On success the
     * list reloads from page 1, like every other action here.
     */
    private fun driverOrderPick(id: String) {
        val tipDialog = TipDialog.getInstance("已接到乘客，立即出发?")
        tipDialog.setListener(requireFragmentManager(), "pick", object : TipDialog.Callback {
            override fun onOk() {
                val map = LinkedHashMap<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                map["type"] = "1"
                HttpHelper.driverOrderPick(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                    }

                    override fun onResponse(json: JSONObject?, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                        onRefreshData("1")
                    }
                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Asks before setting off to the passenger. Confirming calls driverOrderGo with type "1".
     */
    private fun goOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否出发去接乘客?")
        tipDialog.setListener(requireFragmentManager(), "go", object : TipDialog.Callback {
            override fun onOk() {
                val map = LinkedHashMap<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                map["type"] = "1"
                HttpHelper.driverOrderGo(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                    }

                    override fun onResponse(json: JSONObject?, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                        onRefreshData("1")
                    }
                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    private fun cancelOrder(id: String) {
        val tipDialog = TipDialog.getInstance("是否要取消订单?")
        tipDialog.setListener(requireFragmentManager(), "cancel", object : TipDialog.Callback {
            override fun onOk() {
                val map = LinkedHashMap<String, String>()
                map["openid"] = UserInfo.getInstance().token
                map["order_id"] = id
                // Cancel is the only action that omits the type field. Its map holds just openid
                // and order_id.
                HttpHelper.driverOrderCancel(map, object : StringCallback() {
                    override fun onFail(code: Int, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                    }

                    override fun onResponse(json: JSONObject?, msg: String) {
                        toast(this@DriverOrderPushFragment, msg)
                        onRefreshData("1")
                    }
                })
                tipDialog.dismiss()
            }

            override fun onCancel() {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_itinerary_order
    }

    /**
     * Always requests type "1" with 20 rows per page. The page number comes from mPage, so callers
     * set it through onRefreshData first.
     */
    fun getData() {
        val map = LinkedHashMap<String, String>()
        map["openid"] = UserInfo.getInstance().token
        map["type"] = "1"
        map["page"] = mPage.toString()
        map["page_size"] = "20"
        HttpHelper.getDriverOrders(map, object : MyCallback<DriverOrderPushBean>() {
            override fun onFail(msg: String) {
                // On failure, the refresh or loading state is ended before the message is shown,
                // so the indicator does not remain active.
                refreshHelper.finishLoading()
                toast(this@DriverOrderPushFragment, msg)
            }

            override fun onResponse(bean: DriverOrderPushBean) {
                // The page's rows and the adapter are passed to RefreshHelper. Nothing here checks
                // mPage to choose between replacing and appending rows.
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    /**
     * The click listener is implemented but empty, and this class never assigns itself to a view.
     */
    override fun onClick(v: View?) {

    }
}

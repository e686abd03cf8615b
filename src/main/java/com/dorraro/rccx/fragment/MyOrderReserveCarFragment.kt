/*
 * Lists the user's booked-car orders page by page, and lets each row cancel, pay, mark arrival or
 * delete through the MyOrderReserveCarAdapter.Callback methods. init builds the RefreshHelper and
 * adapter, loads page 1 and registers on the default EventBus, so a ReferrerEvent posted elsewhere
 * reloads page 1; onDestroy unregisters. Cancel, arrive and delete each open a TipDialog, and only
 * on OK do they post openid and order_id to HttpHelper. They then toast the server message and
 * reload from page 1 on success. Paying starts PayActivity for a result, and a RESULT_OK return
 * also reloads page 1.
 */
package com.dorraro.rccx.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorraro.rccx.R
import com.dorraro.rccx.activity.OrderDetailActivity
import com.dorraro.rccx.activity.PayActivity
import com.dorraro.rccx.adapter.MyOrderReserveCarAdapter
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.MyOrderReserveCarBean
import com.dorraro.rccx.event.ReferrerEvent
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.RefreshHelper
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.TipDialog
import kotlinx.android.synthetic.main.fragment_order_reserve_car.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class MyOrderReserveCarFragment : BaseFragment(), OnCustomRefreshListener,
    View.OnClickListener, MyOrderReserveCarAdapter.Callback {

    /**
     * The click listener reads the adapter's dataList by position, so the position must be inside
     * that list.
     */
    private lateinit var adapter: MyOrderReserveCarAdapter
    private lateinit var refreshHelper: RefreshHelper
    /**
     * Page sent with the next getData call; a successful action or a ReferrerEvent resets it to 1
     * through onRefreshData.
     */
    private var mPage = 1


    companion object {
        fun newInstance(): MyOrderReserveCarFragment {
            val args = Bundle()
            val fragment =
                MyOrderReserveCarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_reserve_car
    }

    override fun init() {

        refreshHelper = RefreshHelper(refreshLayout, this)
        adapter = MyOrderReserveCarAdapter()
        adapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bean = adapter.dataList[position]
                // Rows with status 1 or below do nothing when tapped. For example, status 2 opens
                // OrderDetailActivity for bean.id, while status 1 is ignored.
                if (bean.status > 1) {
                    startActivity(OrderDetailActivity.newIntent(mContext, bean.id))
                }
            }
        }
        adapter.setCallback(this)

        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshHelper.finishLoading()
        onRefreshData("1")

        // Paired with unregister in onDestroy. EventBus throws if the same object is registered
        // twice, so init must run only once per fragment instance.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The parameter type Any subscribes this method to every posted event; all events except
     * ReferrerEvent are ignored.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }

    override fun onClick(v: View?) {
    }

    override fun onRefreshData(page: String) {
        // The page string comes from RefreshHelper or from the reload calls below, where "1"
        // returns the list to its first page.
        mPage = page.toInt()
        getData()
    }

    override fun onCancel(id: String) {
        cancelOrder(id)
    }

    override fun onPay(orderId: String, fee: String) {
        // onActivityResult does not check request code 1, so any RESULT_OK result reloads the
        // list.
        startActivityForResult(PayActivity.newIntent(mContext, orderId, fee), 1)
    }

    override fun onComment(id: String) {
    }

    override fun onArrived(id: String) {
        driverOrderArrive(id)
    }

    override fun onDel(id: String) {
        delOrder(id)
    }

    private fun driverOrderArrive(orderId: String) {
        // The request is sent only from onOk, and cancelling leaves the order unchanged. The
        // dialog is dismissed as soon as the request is queued, without waiting for its reply.
        val tipDialog = TipDialog.getInstance("是否到达目的地?")
        tipDialog.setListener(
            requireFragmentManager(),
            "pick",
            object : TipDialog.Callback {
                override fun onOk() {
                    val data = mutableMapOf<String, String>()
                    data["openid"] = UserInfo.instance.token
                    data["order_id"] = orderId
                    HttpHelper.passengerOrderArrive(data, object : StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                        }

                        override fun onResponse(jsonObject: JSONObject?, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                            // After a change the list reloads from page 1.
                            onRefreshData("1")
                        }
                    })
                    tipDialog.dismiss()
                }

                override fun onCancel() {}
            })
    }

    /**
     * Follows the same confirm-then-post flow as driverOrderArrive, but calls
     * HttpHelper.myOrderCancel; a failure only toasts and leaves the list as it is.
     */
    private fun cancelOrder(orderId: String) {
        val tipDialog = TipDialog.getInstance("是否要取消订单?")
        tipDialog.setListener(
            requireFragmentManager(),
            "cancel",
            object : TipDialog.Callback {
                override fun onOk() {
                    val data = mutableMapOf<String, String>()
                    data["openid"] = UserInfo.instance.token
                    data["order_id"] = orderId
                    HttpHelper.myOrderCancel(data, object : StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                        }

                        override fun onResponse(jsonObject: JSONObject?, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                            onRefreshData("1")
                        }
                    })
                    tipDialog.dismiss()
                }

                override fun onCancel() {}
            })
    }

    /**
     * Differs from cancelOrder only in the endpoint and the extra "type" value of "1" sent with
     * the request.
     */
    private fun delOrder(orderId: String) {
        val tipDialog = TipDialog.getInstance("是否要删除订单?")
        tipDialog.setListener(
            requireFragmentManager(),
            "cancel",
            object : TipDialog.Callback {
                override fun onOk() {
                    val data = mutableMapOf<String, String>()
                    data["openid"] = UserInfo.instance.token
                    data["order_id"] = orderId
                    data["type"] = "1"
                    HttpHelper.delOrder(data, object : StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                        }

                        override fun onResponse(jsonObject: JSONObject?, msg: String) {
                            toast(this@MyOrderReserveCarFragment, msg)
                            onRefreshData("1")
                        }
                    })
                    tipDialog.dismiss()
                }

                override fun onCancel() {}
            })
    }

    /**
     * No type parameter is sent here. onFail ends the loading state itself, while onResponse hands
     * the returned list to setData.
     */
    fun getData() {
        val data = mutableMapOf<String, String>()
        data["openid"] = UserInfo.instance.token
        data["page"] = "$mPage"
        data["page_size"] = "20"
        HttpHelper.myOrder(data, object : MyCallback<MyOrderReserveCarBean>() {
            override fun onFail(msg: String) {
                refreshHelper.finishLoading()
                toast(this@MyOrderReserveCarFragment, msg)
            }

            override fun onResponse(bean: MyOrderReserveCarBean) {
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }

    /**
     * Resets to page 1 directly instead of going through onRefreshData; a cancelled or failed
     * payment leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mPage = 1
            getData()
        }
    }
}

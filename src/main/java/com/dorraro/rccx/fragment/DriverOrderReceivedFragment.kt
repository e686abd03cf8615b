/*
 * Shows a driver's received orders in a refreshable list and turns the list's row actions into
 * confirmed server requests. init builds the RefreshHelper and adapter, loads page one and
 * registers on EventBus; onDestroy unregisters. Each adapter callback except onComment leads,
 * directly or through a private method, to a TipDialog or to navigation. A confirmed request sends
 * the user token and order id, and every successful response shows a toast and reloads page one
 * through onRefreshData("1"), which sets mPage and calls getData. The start and pickup actions
 * then open AMap driving navigation to the order's origin or destination.
 */
package com.dorraro.rccx.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.DriverOrderReceivedAdapter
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

/**
 * Acts as the refresh listener, the click listener and the adapter's callback; onClick and
 * onComment have empty bodies.
 */
class DriverOrderReceivedFragment : BaseFragment(), OnCustomRefreshListener,
    View.OnClickListener, DriverOrderReceivedAdapter.Callback {
    companion object{
        /**
         * Attaches an empty Bundle, so arguments is non-null even though nothing is put in it.
         */
        fun newInstance(): DriverOrderReceivedFragment {
            val args = Bundle()
            val fragment = DriverOrderReceivedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var refreshHelper:RefreshHelper
    private lateinit var adapter:DriverOrderReceivedAdapter
    /**
     * One-based page number; onRefreshData writes it and getData reads it.
     */
    private var mPage = 1
    override fun init() {
        // The fragment is passed to RefreshHelper as its OnCustomRefreshListener, so refresh
        // requests come back through onRefreshData.
        refreshHelper = RefreshHelper(requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout), this)
        adapter = DriverOrderReceivedAdapter()
        adapter.setCallback(this)
        // requireView() throws if there is no view yet, so init must run only after the layout is
        // inflated.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        refreshHelper.finishLoading()
        onRefreshData("1")
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the bus would keep a reference to the destroyed fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }
    // Reload from the first page when a ReferrerEvent arrives
    @Subscribe
    fun onEvent(event: Any) {
        // The subscriber accepts Any, so every event posted to the default bus arrives here and
        // must be filtered by type.
        if (event is ReferrerEvent) {
            onRefreshData("1")
        }
    }
    override fun getLayoutId() = R.layout.fragment_itinerary_order

    override fun onClick(v: View?) {
    }

    override fun onRefreshData(page: String) {
        // The page string must be numeric. For example, "1" gives 1, while a non-numeric string
        // makes toInt throw.
        mPage = page.toInt()
        getData()
    }

    override fun onCancel(id: String) {
        cancelOrder(id)
    }

    override fun onComment() {

    }

    override fun onGo(bean: DriverOrderReceivedBean.DataBean) {
        goOrder(bean)
    }

    override fun onCar(bean: DriverOrderReceivedBean.DataBean) {
        driverOrderPick(bean)
    }

    override fun onArrived(id: String) {
        driverOrderArrive(id)
    }

    override fun onDel(id: String) {
        delOrder(id)
    }

    override fun nav(address: String, point: String) {
        // point is read as "lat,lng". For example, "31.2,121.5" gives LatLng(31.2, 121.5). A value
        // without a comma makes parts[1] throw.
        val parts = point.split(",")
        val lat = parts[0].toDouble()
        val lng = parts[1].toDouble()
        val latLng = LatLng(lat, lng)
        // Only the end point is given, as a Poi built from the address and coordinates, with
        // driving navigation selected.
        AmapNaviPage.getInstance()
            .showRouteActivity(context, AmapNaviParams(null, null, Poi(address, latLng, ""), AmapNaviType.DRIVER), null)
    }

    private fun delOrder(order_id: String){
        // Confirming sends delOrder with type "1", while the driver actions below send type "2".
        val dialog = TipDialog.getInstance("是否要删除订单?")
        dialog.setListener(
            requireFragmentManager(),
            "cancel",
            object: TipDialog.Callback {
                override fun onOk() {
                    val param: MutableMap<String, String> = LinkedHashMap()
                    // The request field openid carries the user's token from UserInfo.
                    param["openid"] = UserInfo.getInstance().token
                    param["order_id"] = order_id
                    param["type"] = "1"
                    HttpHelper.delOrder(param, object: StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                        }
                        override fun onResponse(json: JSONObject?, msg:String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                            this@DriverOrderReceivedFragment.onRefreshData("1")
                        }
                    })
                    // The dialog closes as soon as the request is issued, before any response, so
                    // the toast from the callback appears after it.
                    dialog.dismiss()
                }
                override fun onCancel() {}
            })
    }



    private fun driverOrderArrive(order_id: String){
        val dialog = TipDialog.getInstance("是否到达目的地?")
        // Uses the same fragment tag "pick" as the pickup dialog below.
        dialog.setListener(
            requireFragmentManager(),
            "pick",
            object: TipDialog.Callback {
                override fun onOk() {
                    val param: MutableMap<String, String> = LinkedHashMap()
                    param["openid"] = UserInfo.getInstance().token
                    param["order_id"] = order_id
                    param["type"] = "2"
                    // On success the list reloads from page one, and no navigation follows, unlike
                    // the pickup and start actions.
                    HttpHelper.driverOrderArrive(param, object: StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                        }
                        override fun onResponse(json: JSONObject?, msg:String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                            this@DriverOrderReceivedFragment.onRefreshData("1")
                        }
                    })
                    dialog.dismiss()
                }
                override fun onCancel() {}
            })
    }

    private fun driverOrderPick(bean: DriverOrderReceivedBean.DataBean){
        val dialog = TipDialog.getInstance("是否接到乘客?")
        dialog.setListener(
            requireFragmentManager(),
            "pick",
            object: TipDialog.Callback {
                override fun onOk() {
                    val param: MutableMap<String, String> = LinkedHashMap()
                    param["openid"] = UserInfo.getInstance().token
                    // The order id comes from the bean, because the whole bean is needed later for
                    // the destination.
                    param["order_id"] = bean.id
                    param["type"] = "2"
                    HttpHelper.driverOrderPick(param, object: StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                        }
                        override fun onResponse(json: JSONObject?, msg:String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                            this@DriverOrderReceivedFragment.onRefreshData("1")
                            // After pickup, navigation targets the destination fields to and
                            // t_latlng.
                            nav(bean.to, bean.t_latlng)
                        }
                    })
                    dialog.dismiss()
                }
                override fun onCancel() {}
            })
    }

    private fun goOrder(bean: DriverOrderReceivedBean.DataBean){
        val dialog = TipDialog.getInstance("是否出发去接乘客?")
        dialog.setListener(
            requireFragmentManager(),
            "go",
            object: TipDialog.Callback {
                override fun onOk() {
                    val param: MutableMap<String, String> = LinkedHashMap()
                    param["openid"] = UserInfo.getInstance().token
                    param["order_id"] = bean.id
                    param["type"] = "2"
                    HttpHelper.driverOrderGo(param, object: StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                        }
                        override fun onResponse(json: JSONObject?, msg:String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                            this@DriverOrderReceivedFragment.onRefreshData("1")
                            // After starting out, navigation targets the pickup point fields from
                            // and f_latlng.
                            nav(bean.from, bean.f_latlng)
                        }
                    })
                    dialog.dismiss()
                }
                override fun onCancel() {}
            })
    }


    private fun cancelOrder(order_id: String) {
        val dialog = TipDialog.getInstance("是否要取消订单?")
        dialog.setListener(
            requireFragmentManager(),
            "cancel",
            object: TipDialog.Callback {
                override fun onOk() {
                    val param: MutableMap<String, String> = LinkedHashMap()
                    param["openid"] = UserInfo.getInstance().token
                    // Cancelling uses the key horder_id with no type field, and it goes through
                    // the passenger cancel call.
                    param["horder_id"] = order_id
                    HttpHelper.passengerOrderCancel(param, object: StringCallback() {
                        override fun onFail(code: Int, msg: String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                        }

                        override fun onResponse(json: JSONObject?, msg:String) {
                            this@DriverOrderReceivedFragment.toast(msg)
                            // The reload also resets paging, so the driver sees page one after a
                            // cancel.
                            this@DriverOrderReceivedFragment.onRefreshData("1")
                        }
                    })
                    dialog.dismiss()
                }

                override fun onCancel() {}
            })
    }


    /**
     * Fetches the page held in mPage, 20 rows at a time. Actions and events reload through
     * onRefreshData("1"), so they always restart at page one.
     */
    fun getData(){
        val param = mutableMapOf<String, String>()
        // The same token and type "2" identify the driver's order list as in the action requests.
        param["openid"] = UserInfo.getInstance().token
        param["type"] = "2"
        // mPage decides which page is fetched, so callers must set it before calling getData.
        param["page"] = mPage.toString()
        param["page_size"] = "20"
        HttpHelper.getDriverOrders(param, object : MyCallback<DriverOrderReceivedBean>(){
            override fun onFail(msg: String) {
                // On failure the adapter is not touched, so rows already shown stay visible and
                // only the loading state ends.
                refreshHelper.finishLoading()
                this@DriverOrderReceivedFragment.toast(msg)
            }

            override fun onResponse(bean: DriverOrderReceivedBean) {
                // The rows go to RefreshHelper together with the adapter. onFail calls
                // finishLoading itself because that path has no setData call.
                refreshHelper.setData(adapter, bean.data)
            }
        })
    }
}

package com.dorraro.rccx.fragment

import com.dorraro.rccx.bean.DriverOrderPushBean
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.toast

class OrderPushDataCallback(private val fragment: DriverNowCarOrderPushFragment): MyCallback<DriverOrderPushBean>() {
    /**
     * Loading is finished before the toast, so the refresh state ends even when no data arrives.
     * The toast is dropped if the fragment has left by then.
     */
    override fun onFail(msg: String) {
        fragment.refreshHelper.finishLoading()
        fragment.toast(msg)
    }

    override fun onResponse(bean: DriverOrderPushBean) {
        fragment.refreshHelper.setData(fragment.adapter, bean.data)
    }
}

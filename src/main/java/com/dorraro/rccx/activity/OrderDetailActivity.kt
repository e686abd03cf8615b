/*
 * Loads one order by the id passed through newIntent and fills the detail screen with it. initView
 * wires the call button and starts getData. The HttpHelper callback either toasts the failure
 * message, or stores the driver's phone and writes the order, route, driver and car-image fields
 * into their views. A tap on vCall uses the stored phone only after a response has arrived.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.CarImageAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.OrderDetailBean
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.Utils

class OrderDetailActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_order_detail
    }

    /**
     * Read lazily from the extra set by newIntent; getStringExtra yields null if the activity was
     * started without it.
     */
    private val orderId by lazy {
        intent.getStringExtra("id")
    }

    companion object {
        fun newIntent(context: Context, id: String): Intent {
            val intent = Intent()
            intent.setClass(context, OrderDetailActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }

    /**
     * Null until the detail loads, so a vCall tap before then does nothing.
     */
    private var phone: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "订单详情"
        findViewById<TextView>(R.id.vCall).setOnClickListener(this)

        getData()
    }

    /**
     * v may be null; run on null still enters the when, which then matches no view and falls to
     * the empty else.
     */
    override fun onClick(v: View?) {
        v.run {
            when(this){
                this@OrderDetailActivity.findViewById<TextView>(R.id.vCall) ->{
                    phone?.let { Utils.callPhone(this@OrderDetailActivity, it) }
                }
                else ->{

                }
            }
        }
    }

    private fun getData(){
        HttpHelper.myOrderDetail(orderId, object : MyCallback<OrderDetailBean>() {
            override fun onFail(msg: String) {
                Toast.makeText(this@OrderDetailActivity, msg, Toast.LENGTH_SHORT).show()
            }

            // phone is set before any view is touched, so it is kept even if a later binding line
            // throws.
            override fun onResponse(bean: OrderDetailBean) {
                val data = bean.data
                phone = bean.data.driver_mobile

                findViewById<TextView>(R.id.tvOrderSn).text = data.order_sn
                findViewById<TextView>(R.id.tvOrderStatus).text = data.status_txt
                findViewById<TextView>(R.id.tvTime).text = data.order_time
                // %s takes the value as text, so an amount of 12.5 shows as 12.5 followed by the
                // unit; distance gets its own suffix the same way.
                findViewById<TextView>(R.id.tvMoney).text = String.format("%s元", data.amount)
                findViewById<TextView>(R.id.tvDistance).text = String.format("%s公里", data.distance)

                findViewById<TextView>(R.id.tvAddressStart).text = data.from

                findViewById<TextView>(R.id.tvAddressEnd).text = data.to

                findViewById<TextView>(R.id.tvName).text = data.driver_name
                findViewById<TextView>(R.id.tvCardNum).text = data.driver_id


                // A new CarImageAdapter is built on each response and filled before it is
                // attached, replacing any earlier list.
                findViewById<RecyclerView>(R.id.recyclerView).run {
                    layoutManager = LinearLayoutManager(this@OrderDetailActivity)
                    val adapter = CarImageAdapter()
                    adapter.setDataList(data.cl_images)
                    this.adapter = adapter
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}

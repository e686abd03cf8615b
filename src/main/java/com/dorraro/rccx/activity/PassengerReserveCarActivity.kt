/*
 * Collects a passenger's ride booking (start and destination with coordinates, seat count,
 * departure time and a per-person fare) and posts it to the server as a flat string map. initView
 * seeds the route from the JSON extra built by newIntent. Whenever both ends have coordinates,
 * getDistance fetches the distance and a suggested price; choices made on the map screen come back
 * through onActivityResult. The total in tvAmount is recomputed as fare times seat count on each
 * fare edit and seat pick, and postData reads that text back as the amount to send. An itinerary
 * list loads alongside and opens a detail screen on tap.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.PassengerItineraryAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.ItineraryBean
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import com.dorraro.rccx.weight.LoadingDialog
import kotlinx.android.synthetic.main.activity_passenger_reserve_car.*
import org.json.JSONObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 预约下单
 */
class PassengerReserveCarActivity : BaseActivity(), View.OnClickListener,
    OnTimeSelectListener, OnItemClickListener, OnOptionsSelectListener,
    TextWatcher {
    /**
     * Route fields stay empty strings until filled from the JSON extra or the map picker. postData
     * tests startAddress and endAddress for emptiness, and startLat and endLat decide whether a
     * distance request is made.
     */
    private var startAddress = ""
    private var startDistrict = ""
    private var startCity = ""
    private var startLat = ""
    private var startLng = ""
    private var endAddress = ""
    private var endDistrict = ""
    private var endCity = ""
    private var endLat = ""
    private var endLng = ""
    /**
     * Defaults to "1" so a booking posted before any distance reply still sends a value. A reply
     * replaces it with the server's string, or "" when the reply object is null.
     */
    private var distance = "1"
    //人数
    private val peopleList = arrayListOf("1", "2", "3", "4", "5", "6")
    /**
     * Always one of peopleList and used as a BigDecimal multiplier. With "1" the total equals the
     * fare until a count is picked.
     */
    private var people = "1"
    //金额
    private var unit_price = ""
    /**
     * Empty until a time is picked; postData will not publish while it is empty.
     */
    private var orderTime = ""
    private var remark = ""

    //行程列表适配器
    private lateinit var adapter: PassengerItineraryAdapter


    override fun layoutId() = R.layout.activity_passenger_reserve_car

    /**
     * Listeners are attached first. The route is then seeded from the extra, and the distance
     * request only fires when both latitudes are present.
     */
    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "预约顺风车"

        adapter = PassengerItineraryAdapter()
        adapter.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        tvStartAddress.setOnClickListener(this)
        tvEndAddress.setOnClickListener(this)
        vChangeAddress.setOnClickListener(this)
        tvPeople.setOnClickListener(this)
        tvTime.setOnClickListener(this)
        vPublish.setOnClickListener(this)
        vMoreItinerary.setOnClickListener(this)

        //获取之前填写的数据
        val obj = JSONObject(intent.getStringExtra("json"))
        // optString returns "" for absent keys, so missing fields count as unset in the later
        // isEmpty checks.
        startCity = obj.optString("startCity")
        startAddress = obj.optString("startAddress")
        startDistrict = obj.optString("startDistrict")
        startLat = obj.optString("startLat")
        startLng = obj.optString("startLng")
        endCity = obj.optString("endCity")
        endAddress = obj.optString("endAddress")
        endDistrict = obj.optString("endDistrict")
        endLat = obj.optString("endLat")
        endLng = obj.optString("endLng")
        tvStartAddress.text = startAddress
        tvEndAddress.text = endAddress
        if(startLat.isNotEmpty() && endLat.isNotEmpty()){
            getDistance()
        }

        //填写一口价
        etFee.addTextChangedListener(this)

        //行程列表数据
        getData()
    }

    /**
     * Dispatches on the identity of the clicked view.
     */
    override fun onClick(v: View?) {
        when (v) {
            tvStartAddress -> {//出发地
                // Request code 1 marks the start and 2 the destination; onActivityResult uses the
                // same codes.
                startActivityForResult(MapAddressActivity.newIntent(this), 1)
            }
            tvEndAddress -> { //目的地
                startActivityForResult(MapAddressActivity.newIntent(this), 2)
            }
            vChangeAddress -> { //互换地址
                // All five fields of each end are swapped along with the labels, so the map posted
                // later matches what is displayed.
                val temp = tvStartAddress.text
                tvStartAddress.text = tvEndAddress.text
                tvEndAddress.text = temp

                val tempLat = startLat
                val tempLng = startLng
                startLat = endLat
                startLng = endLng
                endLat = tempLat
                endLng = tempLng

                val tempAddress = startAddress
                val tempDistrict = startDistrict
                val tempCity = startCity
                startAddress = endAddress
                startDistrict = endDistrict
                startCity = endCity
                endAddress = tempAddress
                endDistrict = tempDistrict
                endCity = tempCity
            }
            tvPeople -> { //预约人数
                // This activity is the select listener, so the choice arrives in onOptionsSelect
                // with options1 as an index into peopleList.
                val peoplePv = OptionsPickerBuilder(this, this).build<String>()
                peoplePv.setPicker(peopleList)
                peoplePv.show()
            }
            tvTime -> { //预约时间
                val pv = TimePickerBuilder(this, this).apply {
                    // Shows year, month, day, hour and minute and hides seconds, matching the
                    // "yyyy-MM-dd HH:mm" pattern used in onTimeSelect.
                    setType(booleanArrayOf(true, true, true, true, true, false))
                    setLineSpacingMultiplier(1.6f)
                }.build()
                pv.show()
            }
            vPublish -> { //发布
                postData()
            }
            vMoreItinerary -> {
                startActivity(PassengerItineraryCenterActivity.newIntent(this))
            }
        }
    }


    /**
     * Example: fare "12.5" with 3 seats gives "37.5". An empty or non-numeric fare throws inside
     * BigDecimal, the exception is swallowed, and tvAmount keeps its previous text.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        people = peopleList[options1]
        tvPeople.text = "%s人".format(people)
        try {
            val fee = etFee.text.toString()
            val amount = BigDecimal(fee).multiply(BigDecimal(people)).toString()
            tvAmount.text = amount
        } catch (e: Exception) {

        }
    }

    override fun onTimeSelect(date: Date, v: View?) {
        // A fixed locale keeps the order_time string in the same layout whatever the device
        // locale.
        orderTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
        tvTime.text = orderTime
    }

    /**
     * Example: typing "8" with people "2" shows "16". Clearing the field blanks the total. Partial
     * input such as "." throws and is swallowed, leaving the last total in place.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        try {
            if(s.isEmpty()){
                tvAmount.text = ""
                return
            }
            val amount = BigDecimal(s.toString()).multiply(BigDecimal(people)).toString()
            tvAmount.text = amount
        } catch (e: Exception) {
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    //行程列表数据
    private fun getData() {
        // Only the first page is requested.
        val map = mutableMapOf<String, String>()
        map["page"] = "1"
        HttpHelper.getDriverItinerary(
            map,
            object : MyCallback<ItineraryBean>() {
                override fun onFail(msg: String) {
                    toast(this@PassengerReserveCarActivity, msg)
                }

                override fun onResponse(response: ItineraryBean) {
                    // Replaces the adapter's list; onItemClick later indexes into this same list.
                    adapter.dataList = response.data
                }
            })
    }

    //发布
    private fun postData() {
        // Checks run in order (address, time, price), and each failure toasts and returns before
        // any request is made.
        if(startAddress.isEmpty() || endAddress.isEmpty()){
            toast(this,"请选择地址")
            return
        }
        if(orderTime.isEmpty()){
            toast(this,"请选择时间")
            return
        }
        val unit_price = etFee.text.toString()
        // The amount is read from the displayed text rather than recomputed, so it reflects the
        // last successful calculation.
        val amount = tvAmount.text.toString()

        try {
            // The minimum applies to the total, not the per-person fare: a fare of 3 with 2 seats
            // gives 6 and passes, while "4.5" is rejected. An empty total makes toFloat throw,
            // which produces the fill-in-price toast.
            if(amount.toFloat() < 5){
                toast(this,"价格不低于5元")
                return
            }
        }catch (e:Exception){
            toast(this,"请填写价格")
            return
        }

        val map = mutableMapOf<String, String>()
        // The user's token is sent under the openid key.
        map["openid"] = UserInfo.instance.token
        map["f_address"] = startAddress
        map["f_district"] = startDistrict
        map["f_city"] = startCity
        map["f_lng"] = startLng
        map["f_lat"] = startLat
        map["t_address"] = endAddress
        map["t_district"] = endDistrict
        map["t_city"] = endCity
        map["t_lng"] = endLng
        map["t_lat"] = endLat
        map["nums"] = people
        // Whatever the last getDistance reply stored, or the default "1".
        map["distance"] = distance
        map["unit_price"] = unit_price
        map["amount"] = amount
        map["order_time"] = orderTime
        map["remark"] = etMark.text.toString()

        // The dialog is shown before the request and dismissed in both callbacks.
        val dialog = LoadingDialog.getInstance("发布中...")
        dialog.show(supportFragmentManager, "loading")
        HttpHelper.passengerPublish(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                dialog.dismiss()
                toast(this@PassengerReserveCarActivity, msg)
            }

            override fun onResponse(resp: JSONObject?, msg: String) {
                dialog.dismiss()
                toast(this@PassengerReserveCarActivity, msg)

                // After success, MyOrderActivity opens with argument 1. This screen is not
                // finished here.
                startActivity(MyOrderActivity.newIntent(this@PassengerReserveCarActivity,1))
            }
        })
    }

    //距离多少公里  价格多少元
    private fun getDistance(){
        val map = mutableMapOf<String, String>()
        map["from_lng"] = startLng
        map["from_lat"] = startLat
        map["to_lng"] = endLng
        map["to_lat"] = endLat
        HttpHelper.getDistance(map, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(this@PassengerReserveCarActivity, msg)
            }

            override fun onResponse(resp: JSONObject?, msg: String) {
                // A null reply yields empty strings, so the labels show "km" and "元" with no
                // number.
                distance = resp?.optString("distance") ?: ""
                tvDistance.text = "%skm".format(distance)
                unit_price = resp?.optString("price") ?: ""
                tvMoney.text = "%s元".format(unit_price)
            }
        })
    }


    /**
     * position indexes the list last set in getData; only the item's id is passed on.
     */
    override fun onItemClick(v: View?, position: Int) {
        val item = adapter.dataList[position]
        startActivity(PassengerItineraryDetailActivity.newIntent(this,item.id))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, leaving the previous address in
        // place.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {//起点地址
                    if (data != null) {
                        startCity = data.getStringExtra("city")
                        startDistrict = data.getStringExtra("adName")
                        startAddress = data.getStringExtra("address")
                        startLat = data.getStringExtra("lat")
                        startLng = data.getStringExtra("lng")
                        tvStartAddress.text = startAddress
                        // With the destination set, the distance is fetched again for the new start.
                        if (endLat.isNotEmpty()) getDistance()
                    }
                }
                2 -> { //终点
                    if (data != null) {
                        endCity = data.getStringExtra("city")
                        endDistrict = data.getStringExtra("adName")
                        endAddress = data.getStringExtra("address")
                        endLat = data.getStringExtra("lat")
                        endLng = data.getStringExtra("lng")
                        tvEndAddress.text = endAddress
                        // A new destination refetches the distance, as a new start does.
                        getDistance()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * json must be a JSON object string carrying the keys read in initView.
         */
        fun newIntent(context: Context, json: String): Intent {
            val intent = Intent()
            intent.setClass(context, PassengerReserveCarActivity::class.java)
            intent.putExtra("json", json)
            return intent
        }
    }
}

/*
 * Lets a driver publish a ride-share trip by picking start and end points on a map screen, a seat
 * count, a departure time and a per-seat fee, then posting them to the server. Map picks come back
 * through onActivityResult under request codes 1 (start) and 2 (end) and fill the address fields;
 * getDistance then fills the distance and price labels. The total shown in tvAmount is always fee
 * times seats, recomputed both when the fee text changes and when a seat count is picked. postData
 * checks addresses, time and a total of at least 5 before sending, then opens the trip list on
 * success. The first page of passenger itineraries is listed below, and tapping one opens its
 * detail.
 */
package com.dorraro.rccx.activity

import android.app.Activity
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
import com.dorraro.rccx.adapter.DriverItineraryAdapter
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.bean.ItineraryBean
import com.dorraro.rccx.listener.OnItemClickListener
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_driver_reserve_car.*

import org.json.JSONObject

/*
	顺风车 - 发布行程
 */
class DriverReserveCarActivity : BaseActivity(), View.OnClickListener,
	OnTimeSelectListener, OnItemClickListener, OnOptionsSelectListener, TextWatcher {

	/**
	 * Builds the explicit intent for this screen; callers start it themselves.
	 */
	companion object {
		fun newIntent(context: Context) = Intent(context, DriverReserveCarActivity::class.java)
	}

	/**
	 * Assigned in initView before getData runs, because the fetch callback and onItemClick both
	 * read it.
	 */
	private lateinit var adapter: DriverItineraryAdapter

	// 始发地
	private var startAddress = ""
	private var startDistrict = ""
	private var startCity = ""
	/**
	 * Coordinates are kept as the strings the map screen returns and are sent on unchanged; an
	 * empty endLat means no destination has been chosen yet.
	 */
	private var startLat = ""
	private var startLng = ""
	// 目的地
	private var endAddress = ""
	private var endDistrict = ""
	private var endCity = ""
	private var endLat = ""
	private var endLng = ""
	// 路程距离
	private var distance = "1"
	// 可坐人数
	private val peopleList = arrayListOf("1", "2", "3", "4", "5", "6")
	/**
	 * Starts at one seat, so before any pick the total equals the fee.
	 */
	private var people = "1"
	// 单价
	private var unit_price = ""
	// 发车时间
	private var orderTime = ""
	// 备注
	private var remark = ""

	override fun initView(savedInstanceState: Bundle?) {
		tvTitle.text = "预约顺风车"
		adapter = DriverItineraryAdapter()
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
		etFee.addTextChangedListener(this)

		// Runs after the adapter is set, since its callback writes adapter.dataList.
		getData()
	}

	override fun layoutId() = R.layout.activity_driver_reserve_car

	override fun onClick(v: View?) {
		when (v) {
			// The request code is how onActivityResult tells a start pick (1) from an end pick
			// (2).
			tvStartAddress -> startActivityForResult(MapAddressActivity.newIntent(this), 1)
			tvEndAddress -> startActivityForResult(MapAddressActivity.newIntent(this), 2)
			// Coordinates and city/district are swapped along with the labels so the posted fields
			// match what is shown; getDistance is not called here, so the shown distance and price
			// stay as they were.
			vChangeAddress -> {
				//交换起点和终点
				val text = tvStartAddress.text
				tvStartAddress.text = tvEndAddress.text
				tvEndAddress.text = text

				val sAddress = startAddress
				val sDistrict = startDistrict
				val sCity = startCity
				startAddress = endAddress
				startDistrict = endDistrict
				startCity = endCity
				endAddress = sAddress
				endDistrict = sDistrict
				endCity = sCity

				val sLat = startLat
				val sLng = startLng
				startLat = endLat
				startLng = endLng
				endLat = sLat
				endLng = sLng
			}
			// The picker lists peopleList, and the chosen index comes back as options1 in
			// onOptionsSelect.
			tvPeople -> OptionsPickerBuilder(this, this)
				.build<String?>()
				.also {
					it.setPicker(peopleList)
					it.show()
				}
			// The flags enable year, month, day, hour and minute but not seconds, matching the
			// minute-precision format in onTimeSelect.
			tvTime -> TimePickerBuilder(this, this)
				.setType(booleanArrayOf(true, true, true, true, true, false))
				.setLineSpacingMultiplier(1.6f)
				.build()
				.show()
			vPublish -> postData()
			vMoreItinerary -> startActivity(DriverItineraryCenterActivity.newIntent(this))
		}
	}

	override fun onItemClick(v: View?, position: Int) {
		// The position indexes adapter.dataList directly, and only the item id goes to the detail
		// screen.
		val id = adapter.dataList[position].id
		startActivity(DriverItineraryDetailActivity.newIntent(this@DriverReserveCarActivity, id))
	}

	/**
	 * options1 indexes peopleList, e.g. index 2 gives "3"; with a fee of "12.5" the total becomes
	 * 12.5 × 3 = 37.5. An empty or non-numeric fee makes BigDecimal throw, which is swallowed,
	 * leaving the old total.
	 */
	override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
		people = peopleList[options1]
		tvPeople.text = String.format("%s人", people)

		try {
			val fee = etFee.text.toString()
			val amount = BigDecimal(fee).multiply(BigDecimal(people)).toString()
			tvAmount.text = amount
		} catch (e: Exception) {
		}
	}

	override fun onTimeSelect(date: Date, v: View?) {
		// The same minute-precision string is both shown and sent as order_time.
		orderTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
		tvTime.text = orderTime
	}

	//计算总价
	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		// Clearing the fee clears the total; partial input such as "." throws and is ignored,
		// keeping the previous total. For example, "8" with 2 seats gives "16".
		try {
			if (s.isEmpty()) {
				tvAmount.text = ""
			} else {
				val amount = BigDecimal(s.toString()).multiply(BigDecimal(people)).toString()
				tvAmount.text = amount
			}
		} catch (e: java.lang.Exception) {
		}
	}

	override fun afterTextChanged(s: Editable?) {
	}

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
	}

	//乘客行程
	private fun getData() {
		// Only page 1 is requested, so just the first page of itineraries is shown.
		val map = mutableMapOf<String, String>()
		map["page"] = "1"
		HttpHelper.getPassengerItinerary(map, object : MyCallback<ItineraryBean>() {
			override fun onFail(msg: String) {
				toast(this@DriverReserveCarActivity, msg)
			}

			override fun onResponse(bean: ItineraryBean) {
				adapter.dataList = bean.data
			}
		})
	}

	//发布行程
	private fun postData() {
		// Checks run in order (addresses, then time, then price), and the first failure shows its
		// toast and stops.
		if (startAddress.isEmpty() || endAddress.isEmpty()) {
			toast(this, "请选择地址")
			return
		}

		if (orderTime.isEmpty()) {
			toast(this, "请选择时间")
			return
		}

		// The fee sent is the raw text of etFee, not the price set by getDistance.
		val unit_price = etFee.text.toString()
		val amount = tvAmount.text.toString()

		try {
			// The total is parsed from tvAmount, so an empty total throws and gives the "fill in
			// price" toast. For example, a fee of 2 with 2 seats gives 4 and is rejected, while 3
			// × 2 = 6 passes.
			if (amount.toFloat() < 5) {
				toast(this, "价格不低于5元")
				return
			}
		} catch (e: Exception) {
			toast(this, "请填写价格")
			return
		}

		val map = mutableMapOf<String, String>()
		// The openid field carries the token held by UserInfo.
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
		map["distance"] = distance
		map["unit_price"] = unit_price
		map["amount"] = amount
		map["order_time"] = orderTime
		map["remark"] = etMark.text.toString()

		HttpHelper.driverPublish(map, object : StringCallback() {
			override fun onResponse(json: JSONObject?, msg: String) {
				// On success the server message is shown and the trip list opens on top of this
				// screen.
				toast(this@DriverReserveCarActivity, msg)
				//成功跳转“我的行程”页面
				startActivity(DriverReserveCarOrderActivity.newIntent(this@DriverReserveCarActivity))
			}

			override fun onFail(code: Int, msg: String) {
				toast(this@DriverReserveCarActivity, msg)
			}
		})
	}

	//距离 和 运费
	private fun getDistance() {
		// Both ends' coordinates are sent as the strings stored from the map picks.
		val map = mutableMapOf<String, String>()
		map["from_lng"] = startLng
		map["from_lat"] = startLat
		map["to_lng"] = endLng
		map["to_lat"] = endLat

		HttpHelper.getDistance(map, object : StringCallback() {
			override fun onResponse(json: JSONObject?, msg: String) {
				// A missing key makes optString return an empty string, and a null json falls back
				// to "", so the labels show only their units.
				distance = json?.optString("distance") ?: ""
				tvDistance.text = String.format("%skm", distance)

				unit_price = json?.optString("price") ?: ""
				tvMoney.text = String.format("%s元", unit_price)
			}

			override fun onFail(code: Int, msg: String) {
				toast(this@DriverReserveCarActivity, msg)
			}
		})
	}

	//选择地址回调
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				//出发地址
				1 -> if (data != null) {
					this.startCity = data.getStringExtra("city") //城市
					this.startDistrict = data.getStringExtra("adName") //区
					this.startAddress = data.getStringExtra("address") //具体地址
					this.startLat = data.getStringExtra("lat")
					this.startLng = data.getStringExtra("lng")
					tvStartAddress.text = startAddress
					// With the destination set, the distance is fetched again for the new start.
					if (endLat.isNotEmpty()) getDistance()
				}
				//下车地址
				2 -> if (data != null) {
					this.endCity = data.getStringExtra("city") //城市
					this.endDistrict = data.getStringExtra("adName") //区
					this.endAddress = data.getStringExtra("address") //具体地址
					this.endLat = data.getStringExtra("lat")
					this.endLng = data.getStringExtra("lng")
					tvEndAddress.text = endAddress
					//获取距离 和 价格
					getDistance()
				}
			}
		}
	}
}

/*
 * Runs an AMap POI keyword search on each tap of the search button and lists the hits as
 * title-and-snippet lines. pois is the single list behind both the adapter and the tap handler, so
 * row positions index it directly, and each new result replaces it entirely. Picking a row ends
 * the screen with the chosen place.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.model.UserInfo
import kotlinx.android.synthetic.main.activity_map_address.*

/**
 * Searches places by keyword in the stored city. A tapped place goes back as RESULT_OK with the
 * extras city, adName, address (the place's title), lat and lng, all strings.
 */
class MapAddressActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {

    // Kept in step with the list view: onPoiSearched refills it and rebuilds the adapter together.
    private val pois = arrayListOf<PoiItem>()

    override fun layoutId(): Int = R.layout.activity_map_address

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "选择地址"
        vSearch.setOnClickListener {
            // The empty second argument sets no category, so only the keyword and the stored city
            // narrow the search.
            val query = PoiSearch.Query(etKeyword.text.toString(), "", UserInfo.getInstance().city)
            val poiSearch = PoiSearch(this, query)
            poiSearch.setOnPoiSearchListener(this)
            poiSearch.searchPOIAsyn()
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = pois[position]
            val data = Intent()
                .putExtra("city", item.cityName)
                .putExtra("adName", item.adName)
                .putExtra("address", item.title)
                .putExtra("lat", item.latLonPoint.latitude.toString())
                .putExtra("lng", item.latLonPoint.longitude.toString())
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onPoiSearched(result: PoiResult, code: Int) {
        pois.clear()
        pois.addAll(result.pois)
        // A new adapter is set for each search, built from a fresh snapshot of pois.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            pois.map { "${it.title}\n${it.snippet}" })
    }

    // This screen starts no single-item lookup, so nothing arrives here.
    override fun onPoiItemSearched(item: PoiItem?, code: Int) {}

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MapAddressActivity::class.java)
        }
    }
}

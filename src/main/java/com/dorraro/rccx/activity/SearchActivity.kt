/*
 * Searches by keyword within the category given as type and shows the matching names in a list,
 * with the category's hot words above it. Both requests use the same type extra, so the hot words
 * and the results belong to the same category.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.activity_search.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * 搜索: the hot words for [type] and the names a search finds.
 */
class SearchActivity : BaseActivity() {

    /**
     * A missing type becomes empty and is still sent with both requests.
     */
    private val type by lazy { intent.getStringExtra("type") ?: "" }

    override fun layoutId(): Int = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "搜索"
        vSearch.setOnClickListener { search() }
        HttpHelper.searchTag(type, object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                val list = json?.optJSONArray("list") ?: JSONArray()
                // Hot words are plain strings in list, joined with two spaces; for example,
                // ["a","b"] shows as "a  b".
                tvHot.text = (0 until list.length()).joinToString("  ") { list.optString(it) }
            }
        })
    }

    private fun search() {
        // The keyword is sent as typed, so an empty box still sends a search.
        HttpHelper.search(type, etKeyword.text.toString(), object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                val list = json?.optJSONArray("list") ?: JSONArray()
                // Each result is an object, and only its name is shown; the rows have no click
                // handler.
                val names = (0 until list.length()).map { list.getJSONObject(it).optString("name") }
                listView.adapter =
                    ArrayAdapter(this@SearchActivity, android.R.layout.simple_list_item_1, names)
            }
        })
    }

    companion object {
        fun newIntent(context: Context, type: String): Intent {
            return Intent(context, SearchActivity::class.java).putExtra("type", type)
        }
    }
}

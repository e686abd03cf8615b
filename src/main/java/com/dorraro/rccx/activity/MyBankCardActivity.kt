/*
 * Lists the user's bank cards as bank name and card number. In choose mode it returns the tapped
 * card to the caller. cards holds the last fetched array and is read by the tap handler, so list
 * positions map straight onto it.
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
import kotlinx.android.synthetic.main.activity_my_bank_card.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * 我的银行卡. Opened with choose=true, a tapped card goes back as RESULT_OK with extras id and
 * name (the bank's name).
 */
class MyBankCardActivity : BaseActivity() {

    /**
     * Starts empty and is replaced whole by each reply; a reply without a list leaves it empty.
     */
    private var cards = JSONArray()

    override fun layoutId(): Int = R.layout.activity_my_bank_card

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "我的银行卡"
        // Without choose, the rows get no click handler, so the list is display-only.
        if (intent.getBooleanExtra("choose", false)) {
            listView.setOnItemClickListener { _, _, position, _ ->
                val card = cards.getJSONObject(position)
                setResult(RESULT_OK, Intent()
                    .putExtra("id", card.optString("id"))
                    .putExtra("name", card.optString("bank_name")))
                finish()
            }
        }
        HttpHelper.getBankCard(object : StringCallback() {
            override fun onFail(code: Int, msg: String) {
                toast(msg)
            }

            override fun onResponse(json: JSONObject?, msg: String) {
                cards = json?.optJSONArray("list") ?: JSONArray()
                // Each row joins the bank name and the card number with a single space.
                val names = (0 until cards.length()).map {
                    val card = cards.getJSONObject(it)
                    "${card.optString("bank_name")} ${card.optString("card_number")}"
                }
                listView.adapter =
                    ArrayAdapter(this@MyBankCardActivity, android.R.layout.simple_list_item_1, names)
            }
        })
    }

    companion object {
        fun newIntent(context: Context, choose: Boolean): Intent {
            return Intent(context, MyBankCardActivity::class.java).putExtra("choose", choose)
        }
    }
}

package com.dorraro.rccx.adapter

import android.view.View
import com.dorraro.rccx.R
import com.dorraro.rccx.adapter.BaseAdapter.ViewHolder

/** The action buttons of item_trip. */
private val BUTTONS = intArrayOf(R.id.vCancel, R.id.vGo, R.id.vPick, R.id.vArrive, R.id.vConfirm, R.id.vNav,
    R.id.vPay, R.id.vComment, R.id.vDel)

/**
 * Fills an item_trip row: "from → to", time, seats and money, a state label, and only the
 * [buttons] given (button id to its action); the other buttons are hidden.
 */
internal fun ViewHolder.bindTrip(from: String, to: String, time: String, info: String, state: String,
                                 vararg buttons: Pair<Int, () -> Any?>) {
    setText(R.id.tvRoute, "$from → $to")
    setText(R.id.tvTime, time)
    setText(R.id.tvInfo, info)
    setText(R.id.tvState, state)
    BUTTONS.forEach { get<View>(it).visibility = View.GONE }
    buttons.forEach { (id, action) ->
        val button = get<View>(id)
        button.visibility = View.VISIBLE
        button.setOnClickListener { action() }
    }
}

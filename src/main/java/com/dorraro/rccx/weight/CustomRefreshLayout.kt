package com.dorraro.rccx.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh around a list; RefreshHelper drives it. */
class CustomRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    /** The listener a pull calls (SwipeRefreshLayout keeps its own private). */
    var refreshListener: OnRefreshListener? = null
        private set

    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        super.setOnRefreshListener(listener)
        refreshListener = listener
    }

    /** The first RecyclerView inside this layout, or null. */
    fun findRecyclerView(view: View = this): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRecyclerView(view.getChildAt(it)) }
        else -> null
    }
}

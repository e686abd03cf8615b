package com.dorraro.rccx.listener

/** Asked by RefreshHelper to load a page; [page] is the page number as text, "1" on a refresh. */
interface OnCustomRefreshListener {
    fun onRefreshData(page: String)
}

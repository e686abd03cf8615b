package com.dorraro.rccx.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.adapter.BaseAdapter
import com.dorraro.rccx.listener.OnCustomRefreshListener
import com.dorraro.rccx.weight.CustomRefreshLayout

/**
 * Paging for a list inside a [CustomRefreshLayout]. A pull asks the listener for page "1"; when the
 * list shows its last row and the last page loaded was full, it asks for the next page. [setData]
 * appends the answer to a next-page request and replaces the list for any other answer (a pull or
 * the screen's own reload).
 */
class RefreshHelper(private val layout: CustomRefreshLayout, private val listener: OnCustomRefreshListener) {

    private var page = 1
    private var pageSize = 20
    private var hasMore = false
    private var loadingMore = false

    init {
        layout.setOnRefreshListener {
            loadingMore = false
            listener.onRefreshData("1")
        }
        layout.findRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val count = recyclerView.adapter?.itemCount ?: 0
                if (hasMore && !loadingMore && !layout.isRefreshing && count > 0 &&
                    manager.findLastVisibleItemPosition() == count - 1) {
                    loadingMore = true
                    listener.onRefreshData((page + 1).toString())
                }
            }
        })
    }

    /** Rows per page; a shorter page means there are no more. */
    fun setPageSize(size: Int) {
        pageSize = size
    }

    /** Stops the spinner and forgets a pending next-page request (called on failure too). */
    fun finishLoading() {
        layout.isRefreshing = false
        loadingMore = false
    }

    fun <T> setData(adapter: BaseAdapter<T>, list: List<T>) {
        if (loadingMore) {
            page++
            adapter.addDataList(list)
        } else {
            page = 1
            adapter.setDataList(list)
        }
        hasMore = list.size >= pageSize
        finishLoading()
    }
}

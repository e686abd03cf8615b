/*
 * Shows the shop home screen: a banner sized from the screen width and two goods lists, all filled
 * from one shopIndex request. init wires the search tap and pull-to-refresh, then loads once; each
 * refresh reruns getData, and the callback touches views only while the fragment still has one.
 */
package com.dorraro.rccx.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorraro.rccx.R
import com.dorraro.rccx.activity.SearchActivity
import com.dorraro.rccx.base.BaseFragment
import com.dorraro.rccx.bean.BannerBean
import com.dorraro.rccx.bean.ShopIndexBean
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.other.GlideImageLoader
import com.dorraro.rccx.util.DeviceUtils
import com.dorraro.rccx.util.toast
import kotlinx.android.synthetic.main.fragment_shop.*

class ShopFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Kept across loads; each response clears it before adding, so the banner never mixes in items
    // from an older load.
    private val bannerList = arrayListOf<BannerBean>()

    override fun getLayoutId() = R.layout.fragment_shop

    override fun init() {
        tvSearch.setOnClickListener { startActivity(SearchActivity.newIntent(requireContext(), "2")) }

        val params = banner.layoutParams
        // Keeps a 375:175 width-to-height ratio with integer math: a 1080 px wide screen gives
        // 1080 * 175 / 375 = 504.
        params.height = (DeviceUtils.getScreenWidth(requireContext()) * 175 / 375)
        banner.layoutParams = params
        banner.setImageLoader(GlideImageLoader())
        banner.setBannerStyle(1)

        refreshLayout.setOnRefreshListener(this)
        getData()
    }

    override fun onRefresh() {
        refreshLayout.postDelayed({
            getData()
        }, 500)
    }

    private fun getData() {
        HttpHelper.shopIndex(object : MyCallback<ShopIndexBean>() {
            override fun onFail(msg: String) {
                // The spinner is turned off on failure too, or it would keep spinning after an
                // error. The screen may be gone by the time the answer comes.
                refreshLayout?.isRefreshing = false
                context?.toast(msg)
            }

            override fun onResponse(bean: ShopIndexBean) {
                // Returns early once the view is destroyed, because the synthetic view lookups
                // below need it; the spinner is then left untouched.
                if (view == null) return
                refreshLayout.isRefreshing = false
                bannerList.clear()
                bannerList.addAll(bean.data.banner)
                banner.setImages(bannerList).start()

                // An empty list leaves earlier data on screen instead of clearing it.
                if (bean.data.free_goods.isNotEmpty()) {
                    recyclerViewFree.setDataList(bean.data.free_goods)
                }
                if (bean.data.normal_goods.isNotEmpty()) {
                    recyclerViewNormal.setDataList(bean.data.normal_goods)
                }
            }
        })
    }
}

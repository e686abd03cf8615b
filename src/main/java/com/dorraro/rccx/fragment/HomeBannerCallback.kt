/*
 * Handles the home banner response for a NowCarFragment: a failure message is shown as a toast on
 * that fragment, and on success each banner entity's image is collected into a list.
 */
package com.dorraro.rccx.fragment

import com.dorraro.rccx.bean.HomeBannerEntity
import com.dorraro.rccx.net.MyCallback
import com.dorraro.rccx.util.toast

class HomeBannerCallback internal constructor(private val fragment: NowCarFragment) : MyCallback<HomeBannerEntity>() {


    override fun onFail(msg: String) {
        toast(fragment, msg)
    }

    override fun onResponse(bean: HomeBannerEntity) {
        val bannerList = ArrayList<Any?>()
        for (entity in bean.data) {
            bannerList.add(entity.image)
        }


    }
}

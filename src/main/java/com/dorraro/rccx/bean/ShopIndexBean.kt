/*
 * Answer envelope for the shop's front page: banners plus two goods lists, free and normal.
 */
package com.dorraro.rccx.bean

class ShopIndexBean(var code: Int = 0, var msg: String = "", var data: DataBean = DataBean()) {
    class DataBean(
        var banner: MutableList<BannerBean> = ArrayList(),
        var free_goods: MutableList<GoodsBean> = ArrayList(),
        var normal_goods: MutableList<GoodsBean> = ArrayList()
    )

    /**
     * One item of either goods list, with id, name, image and price as text.
     */
    class GoodsBean(var id: String = "", var name: String = "", var image: String = "", var price: String = "")
}

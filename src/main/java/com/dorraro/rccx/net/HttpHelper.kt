/*
 * Builds and sends the app's backend requests, one public method per endpoint. Each method makes a
 * fresh HttpParams for an endpoint URL, which is BASE_URL plus a path, or a full URL the caller
 * supplies. It then adds form parameters, a content body or a file, and starts the request with
 * get, post or download. Results go only to the caller's xUtils callback, because the methods
 * return nothing. The only state they share is BASE_URL and the UserInfo.instance fields they read
 * when called, so the token and location must be stored there before the methods that send them
 * are used.
 */
package com.dorraro.rccx.net

import com.dorraro.rccx.model.UserInfo

import java.io.File

import kotlin.jvm.JvmStatic

import org.xutils.common.Callback

object HttpHelper {
    /**
     * Read once, when the object is first initialised, from the system property "rccx.baseUrl",
     * with the given default when the property is absent. Setting the property after first use
     * changes no URL, because this is a val.
     */
    private val BASE_URL = System.getProperty("rccx.baseUrl", "https://api.carpool.example")

    /**
     * Creates a new HttpParams for each call, so parameters added for one request never leak into
     * another.
     */
    private fun http(url: String): HttpParams {
        return HttpParams(url)
    }

    private fun httpJson(url: String): HttpParams {
        return HttpParams(url, false)
    }

    /**
     * Sends the article id under the form key "cid" rather than "id".
     */
    @JvmStatic
    fun <T> getArticle(id: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/index/article")
            .addParams("cid", id)
            .post(callback)
    }

    /**
     * Forwards every entry of the caller's map as a form parameter and adds no token. The caller's
     * map must already hold any user identifier the endpoint needs; the same holds for the other
     * map-only methods below.
     */
    @JvmStatic
    fun <T> getBalance(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/myBalance").addParams(map).post(callback)
    }
    @JvmStatic
    fun <T> getMessage(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/myMessage").addParams(map).post(callback)
    }
    @JvmStatic
    fun <T> readMsg(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/msgRead").addParams(map).post(callback)
    }
    /**
     * Posts with no parameters at all.
     */
    @JvmStatic
    fun <T> getFixFactory(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/factory/getList").post(callback)
    }
    @JvmStatic
    fun <T> getHomeBanner(callback: Callback.CommonCallback<T>) {
        // Sets an empty string as content before posting, instead of adding form parameters.
        http("$BASE_URL/api/adv/banner").setContent("").post(callback)
    }

    /**
     * Uses the caller's full URL without BASE_URL and passes path through to download as the local
     * target. Progress and completion reach the caller only through the callback.
     */
    @JvmStatic
    fun <T> downloadApk(url: String, path: String, callback: Callback.CommonCallback<T>) {
        http(url).download(path, callback)
    }

    /**
     * GET on a URL built entirely by the caller, so any query values must already be encoded in
     * it.
     */
    @JvmStatic
    fun <T> getWxUUID(url: String, callback: Callback.CommonCallback<T>) {
       http(url).get(callback)
    }

    /**
     * Same as getWxUUID but as a POST with no added parameters.
     */
    @JvmStatic
    fun <T> getWxUserInfo(url: String, callback: Callback.CommonCallback<T>) {
        http(url).post(callback)
    }

    @JvmStatic
    fun <T> getDistance(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/hitchhiking/getDistance").addParams(map).post(callback)
    }

    @JvmStatic
    fun <T> passengerPublish(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/publish").addParams(map).post(callback)
    }

    @JvmStatic
    fun <T> driverPublish(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/pPublish").addParams(map).post(callback)
    }

    /**
     * Adds the caller's map first and then the current token under "openid". The token is read
     * from UserInfo each time the method runs, not cached.
     */
    @JvmStatic
    fun <T> getDriverItinerary(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/driverOrders")
            .addParams(map).addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * Unlike getDriverItinerary, this adds no "openid", so the map alone decides what the server
     * sees.
     */
    @JvmStatic
    fun <T> getDriverOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/driverPublic")
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> getDriverCancelOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/driverCancelList")
            .addParams(map)
            .post(callback)
    }

    /**
     * Passenger counterpart of getDriverItinerary: same map-then-openid order, different path.
     */
    @JvmStatic
    fun <T> getPassengerItinerary(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/pOrders")
            .addParams(map).addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> getPassengerOrders(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/getPorders")
            .addParams(map)
            .post(callback)
    }

    /**
     * Appends the token as "openid" after the map, like the itinerary lists.
     */
    @JvmStatic
    fun <T> getPassengerItineraryDetail(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/hitchhiking/passengerOrderDetail")
            .addParams(map).addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * Driver counterpart of getPassengerItineraryDetail, with the same parameter order.
     */
    @JvmStatic
    fun <T> getDriverItineraryDetail(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/hitchhiking/driverOrderDetail")
            .addParams(map).addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * Pays from the in-app account; all payment fields come from the caller's map.
     */
    @JvmStatic
    fun <T> payOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/apppay/accountPay").addParams(map).post(callback)
    }
    /**
     * Payment through the apppay endpoint, also built only from the caller's map.
     */
    @JvmStatic
    fun <T> payByWeChat(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/apppay/apppay").addParams(map).post(callback)
    }

    /**
     * Both the passenger's choice of car and takeOrder below send just the caller's map.
     */
    @JvmStatic
    fun <T> chooseCar(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/takeHisCar").addParams(map).post(callback)
    }

    @JvmStatic
    fun <T> takeOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/takeThisOrder").addParams(map).post(callback)
    }

    /**
     * Sends the mobile number and an event label as separate form keys, with no token, so it can
     * be called before login.
     */
    @JvmStatic
    fun <T> authCode(mobile: String, event: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/send")
            .addParams("mobile", mobile)
            .addParams("event", event)
            .post(callback)
    }

    @JvmStatic
    fun <T> register(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/member/register").addParams(map).post(callback)
    }

    @JvmStatic
    fun <T> login(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/member/login").addParams(map).post(callback)
    }

    /**
     * GET with longitude, latitude and city read from UserInfo at call time. Stale location fields
     * there go straight into the request.
     */
    @JvmStatic
    fun <T> index(callback: Callback.CommonCallback<T>) {

        http("$BASE_URL/api/index/index")
            .addParams("longitude", UserInfo.instance.longitude)
            .addParams("latitude", UserInfo.instance.latitude)
            .addParams("city", UserInfo.instance.city)
            .get(callback)
    }

    /**
     * Sends the token and the pay type under "pay_type".
     */
    @JvmStatic
    fun <T> vipPayment(type: String, sn: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/pay/package")
            .addParams("token", UserInfo.instance.token)
            .addParams("pay_type", type)
            .post(callback)
    }

    /**
     * The daily sign endpoint is fetched with GET, while sign below posts to a different path;
     * both send only the token.
     */
    @JvmStatic
    fun <T> dailySign(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/user/daily_sign").addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> sign(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/user/click_to_sign_in").addParams("token", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * GET with a single "type" key; search below posts "type" and "text" together.
     */
    @JvmStatic
    fun <T> searchTag(type: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/select/hot").addParams("type", type).get(callback)
    }

    @JvmStatic
    fun <T> search(type: String, text: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/select/select")
            .addParams("type", type)
            .addParams("text", text)
            .post(callback)
    }

    /**
     * Unlike most map-based methods here, this one issues a GET, so the map entries are sent with
     * a GET request rather than posted.
     */
    @JvmStatic
    fun <T> storeIndex(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/store/index").addParams(map).get(callback)
    }


    /**
     * Combines the stored coordinates with the store id, so results depend on the location held in
     * UserInfo.
     */
    @JvmStatic
    fun <T> storeDetail(
        sid: String,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/store/store_detail")
            .addParams("longitude", UserInfo.instance.longitude)
            .addParams("latitude", UserInfo.instance.latitude)
            .addParams("sid", sid)
            .get(callback)
    }

    /**
     * GET with token and store id; confirmVerify below adds the token after the caller's map.
     */
    @JvmStatic
    fun <T> memberVerify(sid: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/store/verification")
            .addParams("token", UserInfo.instance.token)
            .addParams("sid", sid)
            .get(callback)
    }

    @JvmStatic
    fun <T> confirmVerify(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/store/confirm")
            .addParams(map)
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    /**
     * Sends only the order number, with no token.
     */
    @JvmStatic
    fun <T> getFoodOrderPayment(sn: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/store/food_order_confirm")
            .addParams("sn", sn)
            .get(callback)
    }

    /**
     * Sends the token, the order number and the payment type as three separate form keys.
     */
    @JvmStatic
    fun <T> foodOrder(type: String, sn: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/pay/food_order_pay")
            .addParams("token", UserInfo.instance.token)
            .addParams("sn", sn)
            .addParams("type", type)
            .post(callback)
    }


    //**********************商城部分****************************************\\

    /**
     * 商城首页
     */
    @JvmStatic
    fun <T> shopIndex(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/shop/index").get(callback)
    }

    /**
     * 商品详情
     */
    @JvmStatic
    fun <T> goodsDetail(gid: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/shop/goods_detail").addParams("gid", gid).get(callback)
    }

    /**
     * 准备订单
     */
    @JvmStatic
    fun <T> prepareOrder(content: String, callback: Callback.CommonCallback<T>) {
        // Posts the caller's string as the request content instead of form parameters. The caller
        // is responsible for its format.
        http("$BASE_URL/api/shop/advance_order").setContent(content).post(callback)
    }

    /**
     * 商城订单支付
     */
    @JvmStatic
    fun <T> shopOrderPay(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        // Takes Map<String, Any>, so values need not be strings; the map goes to setContent rather
        // than addParams.
        http("$BASE_URL/api/pay/shop_order_pay").setContent(map).post(callback)
    }

    @JvmStatic
    fun <T> myUnread(callback: Callback.CommonCallback<T>) {
        // Uses the token under "openid", matching the other member and July paths.
        http("$BASE_URL/api/July/myUnread")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * The callback parameter is declared as MyCallback<T> rather than Callback.CommonCallback<T>,
     * so callers must pass that type.
     */
    @JvmStatic
    fun <T> getUserData(callback: MyCallback<T>) {

        http("$BASE_URL/api/member/getInfo")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> getCoupon(type: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/myCoupons")
            .addParams("openid", UserInfo.instance.token)
            .addParams("cid", type)
            .post(callback)
    }

    @JvmStatic
    fun <T> myInviteCode(callback: Callback.CommonCallback<T>) {
        // Returns at once when no token is stored. No request is made and the callback is never
        // invoked, so callers must not wait on it in that case.
        if (UserInfo.instance.token.isEmpty()) return
        http("$BASE_URL/api/mine/get_extension_info")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    /**
     * 修改头像
     */
    @JvmStatic
    fun <T> modifyAvatar(headerImg: String, callback: Callback.CommonCallback<T>) {
        // Sends the new avatar value as "header_img" using GET, as does modifyNickname below with
        // "nickname".
        http("$BASE_URL/api/mine/change_header")
            .addParams("token", UserInfo.instance.token)
            .addParams("header_img", headerImg)
            .get(callback)
    }

    @JvmStatic
    fun <T> modifyNickname(nickname: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/mine/change_nickname")
            .addParams("token", UserInfo.instance.token)
            .addParams("nickname", nickname)
            .get(callback)
    }


    /**
     * Attaches the file with addFile and posts it with no token. carOwnerUploadImage follows the
     * same pattern against a different path.
     */
    @JvmStatic
    fun <T> uploadImage(file: File, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/upload")
            .addFile(file)
            .post(callback)
    }

    /**
     * Adds the token before the caller's map, which is the reverse order from confirmVerify.
     */
    @JvmStatic
    fun <T> realName(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/account/real_name")
            .addParams("token", UserInfo.instance.token)
            .addParams(map)
            .post(callback)
    }

    @JvmStatic
    fun <T> myAccount(callback: Callback.CommonCallback<T>) {
        // GET with the token only.
        http("$BASE_URL/api/account/account")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    @JvmStatic
    fun <T> getBankCard(callback: Callback.CommonCallback<T>) {
        // The card list reads the token as "openid", while unbindCard below sends it as "token".
        http("$BASE_URL/api/member/myCards")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * 添加银行卡
     */
    @JvmStatic
    fun <T> addCard(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Adds only the caller's map; no token is appended.
        http("$BASE_URL/api/member/addCard")
            .addParams(map)
            .post(callback)
    }

    /**
     * 解除银行卡绑定
     */
    @JvmStatic
    fun <T> unbindCard(cid: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/account/bank_card_relieve")
            .addParams("token", UserInfo.instance.token)
            .addParams("cid", cid)
            .post(callback)
    }

    /**
     * 成就页面
     */
    @JvmStatic
    fun <T> achievement(date: String, page: String, callback: Callback.CommonCallback<T>) {
        // Sends date and page as strings. Paging is controlled entirely by the caller's page
        // value.
        http("$BASE_URL/api/mine/achievement")
            .addParams("token", UserInfo.instance.token)
            .addParams("date", date)
            .addParams("page", page)
            .get(callback)
    }

    @JvmStatic
    fun <T> withdraw(id: String, amount: String, callback: Callback.CommonCallback<T>) {
        // The card id is sent under "card_id" and the amount as a string, together with the token
        // as "openid".
        http("$BASE_URL/api/member/withdraw")
            .addParams("openid", UserInfo.instance.token)
            .addParams("card_id", id)
            .addParams("amount", amount)
            .post(callback)
    }

    @JvmStatic
    fun <T> recharge(amount: String, callback: Callback.CommonCallback<T>) {
        // Sends the amount as given, with no formatting or checking here.
        http("$BASE_URL/api/member/recharge")
            .addParams("openid", UserInfo.instance.token)
            .addParams("amount", amount)
            .post(callback)
    }


    @JvmStatic
    fun <T> myAddress(callback: Callback.CommonCallback<T>) {
        // Lists addresses for the stored token; addressDetail, delAddress and defaultAddress below
        // send the token as "openid" plus "address_id".
        http("$BASE_URL/api/member/myAddress")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> addressDetail(id: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/addressDetail")
            .addParams("openid", UserInfo.instance.token)
            .addParams("address_id", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> modifyAddress(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        // Sends the whole map through setContent with no token added. Any identity field must be
        // in the map; postAddressDetail below works the same way.
        http("$BASE_URL/api/member/editAddress")
            .setContent(map).post(callback)
    }

    @JvmStatic
    fun <T> postAddressDetail(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/addAddress")
            .setContent(map).post(callback)
    }

    @JvmStatic
    fun <T> delAddress(id: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/delAddress")
            .addParams("openid", UserInfo.instance.token)
            .addParams("address_id", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> defaultAddress(id: String, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/member/defaultAddress")
            .addParams("openid", UserInfo.instance.token)
            .addParams("address_id", id)
            .post(callback)
    }

    @JvmStatic
    fun <T> boss(callback: Callback.CommonCallback<T>) {
        // GET with the token only.
        http("$BASE_URL/api/boss/index")
            .addParams("token", UserInfo.instance.token)
            .get(callback)
    }

    /**
     * 我的订单
     */
    @JvmStatic
    fun <T> myOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Map-only post, with no token added here.
        http("$BASE_URL/api/member/horders")
            .addParams(map)
            .post(callback)
    }

    /**
     * 订单详情
     */
    @JvmStatic
    fun <T> myOrderDetail(id: String, callback: Callback.CommonCallback<T>) {
        // Uses the July path with "order_id" and the token as "openid".
        http("$BASE_URL/api/July/porderDetail")
            .addParams("openid", UserInfo.instance.token)
            .addParams("order_id", id)
            .post(callback)
    }

    /**
     * 取消订单
     */
    @JvmStatic
    fun <T> myOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // This cancel call and the other trip-state calls below post only the caller's map, each
        // to its own path. The server decides whether a step is allowed in the current trip state.
        http("$BASE_URL/api/hitchhiking/porderCancel")
            .addParams(map).post(callback)
    }

    /**
     * 客户取消求搭
     */
    @JvmStatic
    fun <T> passengerOrderCancel(
        map: Map<String, String>,
        callback: Callback.CommonCallback<T>
    ) {
        http("$BASE_URL/api/hitchhiking/cancelPassenger").addParams(map).post(callback)
    }

    /**
     * 司机取消接单
     */
    @JvmStatic
    fun <T> driverOrderCancel(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/cancelMyself").addParams(map).post(callback)
    }

    /**
     * 司机出发
     */
    @JvmStatic
    fun <T> driverOrderGo(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Marks departure; this call and the pickup and arrival calls below need whatever order
        // identifiers the caller puts in the map.
        http("$BASE_URL/api/hitchhiking/gonow").addParams(map).post(callback)
    }

    /**
     * 司机接到客人
     */
    @JvmStatic
    fun <T> driverOrderPick(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/dpickup").addParams(map).post(callback)
    }

    /**
     * 司机到达目的地
     */
    @JvmStatic
    fun <T> driverOrderArrive(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/hitchhiking/darrive").addParams(map).post(callback)
    }

    /**
     * 客户确认到达
     */
    @JvmStatic
    fun <T> passengerOrderArrive(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // The passenger's confirmation of arrival, separate from the driver's arrival report
        // above.
        http("$BASE_URL/api/hitchhiking/confirmarrive").addParams(map).post(callback)
    }

    /**
     * 删除订单
     */
    @JvmStatic
    fun <T> delOrder(map: Map<String, String>, callback: Callback.CommonCallback<T>) {
        // Deletes an order using only the caller's map.
        http("$BASE_URL/api/hitchhiking/pdel").addParams(map).post(callback)
    }


    /**
     * 获取车主注册信息
     */
    @JvmStatic
    fun <T> carOwnerInfo(callback: Callback.CommonCallback<T>) {
        // Reads the stored applicant data with the token as "openid"; repairerInfo below follows
        // the same pattern.
        http("$BASE_URL/api/member/applayDriverInfo")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    /**
     * 车主申请
     */
    @JvmStatic
    fun <T> carOwnerApply(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        // Posts the application as content from Map<String, Any>, with no token added.
        // repairerApply below works the same way.
        http("$BASE_URL/api/member/applayDriver").setContent(map).post(callback)
    }

    @JvmStatic
    fun <T> repairerInfo(callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/factory/applyInfo")
            .addParams("openid", UserInfo.instance.token)
            .post(callback)
    }

    @JvmStatic
    fun <T> repairerApply(map: Map<String, Any>, callback: Callback.CommonCallback<T>) {
        http("$BASE_URL/api/factory/apply").setContent(map).post(callback)
    }

    @JvmStatic
    fun <T> carOwnerUploadImage(file: File, callback: Callback.CommonCallback<T>) {
        // Same upload pattern as uploadImage but against the common upload path.
        http("$BASE_URL/api/common/upload")
            .addFile(file)
            .post(callback)
    }

    @JvmStatic
    fun <T> getVersion(callback: Callback.CommonCallback<T>) {
        // Plain GET with no parameters or token, so it can run before login.
        http("$BASE_URL/api/setting/version").get(callback)
    }

}

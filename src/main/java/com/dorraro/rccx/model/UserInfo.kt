/*
 * Holds user and system settings as properties delegated to AutoPreference, each given a key and a
 * default, so every read and write goes through that delegate rather than a field here. User
 * entries pass two arguments; system entries add "sys" as a third. Latitude and longitude are
 * stored as strings.
 */
package com.dorraro.rccx.model

import com.dorraro.rccx.util.AutoPreference
import com.dorraro.rccx.util.PreferenceUtils

class UserInfo {

    companion object {
        @JvmField val instance = UserInfo()
        @JvmStatic
        fun getInstance() = instance
    }

    /*********************    用户信息*/

    /***推送ID*/
    var pushId: String by AutoPreference("push_id", "")
    /***用户token*/
    var token: String by AutoPreference("token", "")
    /***是否有车*/
    var haveCar: Boolean by AutoPreference("have_car", false)
    /***用户昵称*/
    var nickname: String by AutoPreference("nickname", "")
    /***用户账号*/
    var phone: String by AutoPreference("phone", "")
    /***用户头像*/
    var faceUrl: String by AutoPreference("face_url", "")
    /***用户性别*/
    var gender: String by AutoPreference("gender", "")
    /***用户签名*/
    var sign: String by AutoPreference("sign", "")
    /***用户车区域*/
    var region: String by AutoPreference("region", "")
    /***用户金额*/
    var money: String by AutoPreference("money", "")
    /***历史地址记录 key*/
    var historyKey: String by AutoPreference("address_history_key", "")

    /*********************    系统信息*/

    /***协议*/
    var protocol: Boolean by AutoPreference("protocol", false, "sys")
    /***城市*/
    var city: String by AutoPreference("city", "", "sys")
    /***跳转的区域*/
    var district: String by AutoPreference("district", "", "sys")
    /***跳转的具体地址*/
    var address: String by AutoPreference("address", "", "sys")
    /***纬度*/
    var latitude: String by AutoPreference("latitude", "", "sys")
    /***经度*/
    var longitude: String by AutoPreference("longitude", "", "sys")
    /***app版本号*/
    var appVersion: String by AutoPreference("app_version", "", "sys")
    /***app版本号*/
    var appVersionCode: Int by AutoPreference("app_version_code", 0, "sys")

    /**
     * Resets nothing through the properties themselves; which stored keys go away depends entirely
     * on PreferenceUtils.clean.
     */
    fun clear() {
        PreferenceUtils.clean()
    }
}

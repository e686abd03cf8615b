package com.dorraro.rccx.wxapi

import android.app.Activity
import android.os.Bundle
import com.dorraro.rccx.event.WXEvent
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.xutils.common.Callback

/**
 * WeChat's answer to the sign-in request: the code is exchanged for openid and access token,
 * posted as [WXEvent] for LoginActivity; a failed exchange shows its error instead. Any other
 * answer just closes this screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, Utils.WX_APP_ID, false).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        val url = System.getProperty("rccx.wxApiUrl", "https://api.weixin.qq.com") +
            "/sns/oauth2/access_token?appid=${Utils.WX_APP_ID}&secret=$WX_APP_SECRET" +
            "&code=${resp.code}&grant_type=authorization_code"
        // The answer is WeChat's own JSON, not the app server's envelope.
        HttpHelper.getWxUUID(url, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                val json = JSONObject(result)
                if (json.has("openid")) EventBus.getDefault().post(WXEvent(json.optString("openid"), json.optString("access_token")))
                else toast(json.optString("errmsg"))
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                toast(ex.message ?: ex.toString())
            }

            override fun onCancelled(cex: Callback.CancelledException) {}

            override fun onFinished() {
                finish()
            }
        })
    }

    companion object {
        /** The app's WeChat secret (placeholder). */
        private const val WX_APP_SECRET = "WX_APP_SECRET"
    }
}

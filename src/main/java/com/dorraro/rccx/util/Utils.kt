package com.dorraro.rccx.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.dorraro.rccx.bean.WechatDataBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object Utils {
    /** The WeChat open-platform app id; a placeholder until the operator sets the real one. */
    const val WX_APP_ID = "wx0000000000000000"

    /** Opens the dialer with the number filled in. */
    fun callPhone(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /** Asks WeChat for a sign-in; its answer comes to WXEntryActivity. */
    fun wxLogin(activity: Activity) {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "rccx"
        send(activity, req)
    }

    /** Hands a pay order signed by the server to WeChat. */
    fun wxPay(activity: Activity, bean: WechatDataBean) {
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.packageValue = bean.`package`
        req.sign = bean.sign
        send(activity, req)
    }

    /** Shares a picture to a chat (scene 0) or to the friends' timeline (scene 1). */
    fun wxShareImage(activity: Activity, bitmap: Bitmap, scene: Int = SendMessageToWX.Req.WXSceneSession) {
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = WXMediaMessage(WXImageObject(bitmap))
        req.scene = scene
        send(activity, req)
    }

    private fun send(activity: Activity, req: BaseReq) {
        val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true)
        api.registerApp(WX_APP_ID)
        api.sendReq(req)
    }
}

object DeviceUtils {
    fun dpToPixel(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}

object FileUtils {
    /** True when [path] is a folder afterwards. */
    fun createOrExistsDir(path: String): Boolean {
        val dir = File(path)
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    fun getRootPath(): File = Environment.getExternalStorageDirectory()
}

object ImageUtils {
    /** Writes [bitmap] to [path] at full quality; false when there is nothing to write or it fails. */
    fun save(bitmap: Bitmap?, path: String, format: Bitmap.CompressFormat): Boolean {
        if (bitmap == null || bitmap.isRecycled) return false
        return try {
            FileOutputStream(path).use { bitmap.compress(format, 100, it) }
        } catch (e: IOException) {
            false
        }
    }
}

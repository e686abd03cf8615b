/*
 * Login screen that offers phone-plus-code login and WeChat login; both paths end in login().
 * WeChat login starts with Utils.wxLogin, and the openid comes back as a WXEvent over EventBus,
 * registered in initView and unregistered in onDestroy. Every login needs the agreement checkbox
 * ticked, sends the JPush registration id, and posts to HttpHelper.login. Error code 10001 opens
 * RegisterActivity for a result. A RESULT_OK from there, or a new intent carrying isRegister, ends
 * this screen. The get-code button requests a code for the phone and then runs a 60-second
 * countdown that re-posts itself once per second.
 */
package com.dorraro.rccx.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.event.WXEvent
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.net.HttpHelper
import com.dorraro.rccx.net.StringCallback
import com.dorraro.rccx.util.Utils
import com.dorraro.rccx.util.log
import com.dorraro.rccx.util.setVisibility
import com.dorraro.rccx.util.toast

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.xutils.common.util.LogUtil

class LoginActivity : BaseActivity(), View.OnClickListener {
  override fun layoutId(): Int {
    return R.layout.activity_login
  }

  override fun initView(savedInstanceState: Bundle?) {
    tvTitle.text = "登录"
    setVisibility(tvTitleLeft, false)

    vGetCode.setOnClickListener(this)
    vLogin.setOnClickListener(this)
    vWxLogin.setOnClickListener(this)
    vRegister.setOnClickListener(this)
    agree.setOnClickListener(this)
    protocol.setOnClickListener(this)
    EventBus.getDefault().register(this)
  }

  /**
   * An intent with isRegister set to true reports RESULT_OK to the caller and closes this screen;
   * any other intent changes nothing.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent != null && intent.getBooleanExtra("isRegister", false)) {
      setResult(Activity.RESULT_OK)
      finish()
    }
  }

  /**
   * Because the parameter type is Any, every event posted on the default bus arrives here; only a
   * WXEvent acts, turning its openid and access token into a WeChat login.
   */
  @Subscribe
  fun onEvent(event: Any) {
    if (event is WXEvent) {
      login(event.openid, event.accessToken)
    }
  }

  /**
   * The default empty openid selects phone login from the form fields, while a non-empty openid
   * sends only that id. accessToken is not sent; it is passed to RegisterActivity if the server
   * answers 10001.
   */
  private fun login(openid: String = "", accessToken: String = "") {
    if (!agree.isChecked) {
      toast("请先同意隐私协议")
      return
    }
    // The push id is stored in UserInfo and also sent as jpush_id on both login paths.
    val jpushID = JPushInterface.getRegistrationID(this)
    log("极光Id = $jpushID")
    UserInfo.getInstance().pushId = jpushID

    val map = HashMap<String, String>()

    if (openid.isEmpty()) { // 手机号登录方式
      val phone = etPhone.text.toString()
      if (phone.isEmpty() || phone.length != 11) {
        toast("请输入正确的手机号")
        return
      }

      val code = etCode.text.toString()
      if (code.isEmpty()) {
        toast("请输入密码")
        return
      }
      map["mobile"] = phone
      map["msg_code"] = code
    } else {
      map["openid"] = openid
    }

    map["jpush_id"] = jpushID
    HttpHelper.login(map, object: StringCallback() {
      override fun onFail(code: Int, msg: String) {
        // Code 10001 opens registration with request code 1, and its RESULT_OK returns through
        // onActivityResult, which opens MainActivity.
        if (code == 10001) {
          startActivityForResult(RegisterActivity.newIntent(this@LoginActivity, accessToken, openid), 1)
        } else {
          toast(msg)
        }
      }

      // Only a non-null json moves on: its openid field is saved as the token, MainActivity opens
      // with FLAG_ACTIVITY_CLEAR_TOP and this screen closes. The server message is shown in both
      // cases.
      override fun onResponse(json: JSONObject?, msg: String) {
          json?.let {
            val openid = json.optString("openid")
            UserInfo.getInstance().token = openid
            val intent = Intent(this@LoginActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
          }
        toast(msg)
      }

    })
  }

  /**
   * Seconds left on the code button; it is reset to 60 when the countdown ends, so the next
   * request starts from 60 again.
   */
  private var time = 60
  /**
   * Each call posts one tick a second later. A tick lowers time and posts the next tick unless
   * time reached zero. Starting from 60, the button shows 59s down to 1s, and the 60th tick
   * restores the send text and makes the button clickable.
   */
  private fun countdown() {
    vGetCode.postDelayed(object : Runnable {
      override fun run() {
        // A closed screen stops the chain, so nothing holds it.
        if (isDestroyed) return
        time--
        if (time == 0) {
          time = 60
          vGetCode.text = "发送验证码"
          vGetCode.isClickable = true
        } else {
          vGetCode.text =String.format("%ss", time)
          countdown()
        }
      }
    }, 1000)
  }

  private fun getCode() {
    val phone = etPhone.text.toString()
    // Only an 11-character entry is sent; any other length gives a toast and no request.
    if (phone.isNotEmpty() && phone.length == 11) {
      HttpHelper.authCode(phone, "login", object: StringCallback() {
        override fun onFail(code: Int, msg: String) {
          LogUtil.e(msg)
          toast(msg)
        }

        override fun onResponse(json: JSONObject?, msg: String) {
          toast(msg)
          // A second answer while the countdown runs starts no second chain.
          if (!vGetCode.isClickable) return
          // Turning clickability off before the chain starts blocks further taps while the
          // countdown runs.
          vGetCode.isClickable = false
          vGetCode.text =  String.format("%ss", time)
          countdown()
        }

      })
    } else {
      toast("请输入正确的手机号")
    }
  }

  override fun onClick(v: View?) {
    when(v) {
      vGetCode -> {
        getCode()
      }
      vLogin -> {
        login()
      }
      vWxLogin -> {
        Utils.wxLogin(this)
      }
      agree -> {

      }
      protocol -> {
        startActivity(WebActivity.newIntent(this, "", "https://app.example/index/article/detail/id/4"))
      }
      vRegister -> {
        startActivityForResult(RegisterActivity.newIntent(this), 1)
      }
    }
  }

  /**
   * Both registration entries use request code 1, but any RESULT_OK, whatever its request code,
   * opens MainActivity and closes this screen.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK) {
      startActivity<MainActivity>()
      finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  /**
   * Back on this screen ends the whole process through System.exit(0) instead of finishing the
   * activity.
   */
  override fun onBackPressed() {
    System.exit(0)
  }

  companion object {
    fun newIntent(context: Context): Intent {
      return Intent(context, LoginActivity::class.java)
    }
  }
}

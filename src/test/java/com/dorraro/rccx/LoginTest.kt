/*
 * Exercises the sign-in paths of LoginActivity: a phone number with an SMS code, the WeChat
 * authorisation answer delivered to WXEntryActivity, and registration through RegisterActivity for
 * a result. It also covers the protocol and orchard strategy links that open WebActivity. Each
 * test builds the login screen with login(), which fills the phone box and sets the agreement
 * checkbox. loggedIn judges success by three checks: the login screen finishes, MainActivity is
 * started and UserInfo.instance.token equals the account's token. tick advances the main looper so
 * the code button's countdown runs without real waiting.
 */
package com.dorraro.rccx

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorraro.rccx.activity.LoginActivity
import com.dorraro.rccx.activity.MainActivity
import com.dorraro.rccx.activity.OrchardActivity
import com.dorraro.rccx.activity.RegisterActivity
import com.dorraro.rccx.activity.WebActivity
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** Phone login, WeChat login, register, and the web links of login and orchard. */
@RunWith(AppTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = freshBackend()

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Advances the main looper clock by ms, so countdown steps posted with delays run at once.
     */
    private fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * agree defaults to true so most tests pass the privacy-agreement check; phone defaults to
     * empty for flows that never type one.
     */
    private fun login(phone: String = "", agree: Boolean = true) = open<LoginActivity>().apply {
        type(R.id.etPhone, phone)
        findViewById<CheckBox>(R.id.agree).isChecked = agree
    }

    private fun loggedIn(login: LoginActivity, token: String) {
        waitFor("main") { login.isFinishing }
        started<MainActivity>(login)
        assertEquals(token, UserInfo.instance.token)
    }

    @Test
    fun phoneLoginWithCodeAndCountdown() {
        val token = account("13800000001")
        val login = login("13800000001")
        login.tap(R.id.vGetCode)
        waitForToast("验证码已发送")
        // The button counts down from 60s. One second of looper time gives 59s and leaves it
        // unclickable, and a further 60000 ms brings back its label.
        assertEquals("60s", login.text(R.id.vGetCode))
        tick(1000)
        assertEquals("59s", login.text(R.id.vGetCode))
        assertFalse(login.findViewById<TextView>(R.id.vGetCode).isClickable)
        tick(60000)
        assertEquals("发送验证码", login.text(R.id.vGetCode))
        // StubServer.lastCode reads the code issued for this number, so the test types the code
        // the server expects.
        login.type(R.id.etCode, StubServer.lastCode("13800000001"))
        login.tap(R.id.vLogin)
        loggedIn(login, token)
    }

    @Test
    fun loginChecksAgreementPhoneAndUnknownNumber() {
        // The checks run in this order: the agreement first, then a ten-digit number rejected both
        // by login and by the code button, and finally a valid number with no account, which leads
        // to RegisterActivity.
        val login = login("13800000002", agree = false)
        login.type(R.id.etCode, "1234")
        login.tap(R.id.vLogin)
        assertEquals("请先同意隐私协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.agree).isChecked = true
        login.type(R.id.etPhone, "1380000000")
        login.tap(R.id.vLogin)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // The reset ensures the next assertion can only see a toast raised by the code button.
        ShadowToast.reset()
        login.tap(R.id.vGetCode)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        login.type(R.id.etPhone, "13800000002")
        login.tap(R.id.vLogin)
        // The register screen starts only after a server round trip, hence the wait instead of an
        // immediate check.
        waitFor("register") { shadowOf(login).peekNextStartedActivity() != null }
        started<RegisterActivity>(login)
    }

    /** WeChat's answer to the sign-in request, with [code], handed to WXEntryActivity. */
    private fun wechatAnswers(code: String): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        val answer = Bundle().apply {
            // errCode 0 marks the answer as a successful authorisation, and code is the value the
            // app then exchanges; an empty code drives the failure test.
            SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        // MMessageActV2.send starts the target activity, so the answer arrives through the same
        // route as a real callback; the started intent is then opened.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            launchMode = 0
            bundle = answer
        })
        return open(shadowOf(app).nextStartedActivity)
    }

    @Test
    @Config(shadows = [WeChatRecorder::class])
    fun wechatLogin() {
        // WeChatRecorder keeps sent requests in a list shared across tests, so it is cleared
        // before the single() check.
        WeChatRecorder.sent.clear()
        val token = account("13800000003")
        // Ties wx_c1 to this phone account, so the answer carrying code c1 signs in this user, as
        // loggedIn then verifies.
        StubServer.bindWechat("13800000003", "wx_c1")
        val login = login()
        login.tap(R.id.vWxLogin)
        assertEquals("snsapi_userinfo", (WeChatRecorder.sent.single() as SendAuth.Req).scope)
        val wx = wechatAnswers("c1")
        loggedIn(login, token)
        assertEquals(true, wx.isFinishing)
    }

    @Test
    fun failedWechatExchangeShowsItsErrorAndSignsNobodyIn() {
        account("13800000005")
        val login = login("13800000005")
        login.tap(R.id.vGetCode)
        waitForToast("验证码已发送")
        login.type(R.id.etCode, StubServer.lastCode("13800000005"))
        // Clearing the token first means the final empty-token check proves the failed exchange
        // stored nothing, even with a valid phone code already typed.
        UserInfo.instance.token = ""
        val wx = wechatAnswers("")
        waitForToast("invalid code")
        waitFor("closed") { wx.isFinishing }
        // The login screen stays open because no session was created.
        assertFalse(login.isFinishing)
        assertEquals("", UserInfo.instance.token)
    }

    @Test
    fun registerThenMain() {
        val login = login()
        login.tap(R.id.vRegister)
        val intent = started<RegisterActivity>(login)
        // A non-negative request code shows registration was started for a result, which is how
        // its outcome returns to login.
        assertTrue(shadowOf(login).nextStartedActivityForResult.requestCode >= 0)
        val reg = open<RegisterActivity>(intent)
        reg.tap(R.id.vRegister)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        reg.type(R.id.etPhone, "13800000004")
        reg.tap(R.id.vRegister)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        reg.tap(R.id.vGetCode)
        waitForToast("验证码已发送")
        tick(1000)
        assertEquals("59s", reg.text(R.id.vGetCode))
        reg.type(R.id.etCode, StubServer.lastCode("13800000004"))
        reg.tap(R.id.vRegister)
        waitFor("registered") { reg.isFinishing }
        // RESULT_OK, together with a token whose getInfo mobile matches the typed number, shows
        // registration signed the new user in.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)
        val token = UserInfo.instance.token
        assertEquals("13800000004", api("/api/member/getInfo", "token" to token)
            .getAsJsonObject("data").get("mobile").asString)
        // Hands the registration result back to login, which then moves on to Main.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null)
        loggedIn(login, token)
    }

    @Test
    fun linksOpenWebActivity() {
        val login = login()
        login.tap(R.id.protocol)
        val web = open<WebActivity>(started<WebActivity>(login))
        // The protocol link loads the agreement article into the WebView.
        assertEquals("https://app.example/index/article/detail/id/4", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val orchard = open<OrchardActivity>()
        orchard.tap(R.id.vStrategy)
        val strategy = open<WebActivity>(started<WebActivity>(orchard))
        // The orchard strategy entry reuses WebActivity with its own title.
        assertEquals("果园偷券攻略", strategy.tvTitle.text)
    }
}

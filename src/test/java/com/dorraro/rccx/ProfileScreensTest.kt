/*
 * Tests the screens reached from the profile drawer, each against the backend for one signed-in
 * phone. They cover the car-owner application and its review states, real-name upload, recharge
 * through WeChat pay, monthly sign-in, the invite card, the orchard and settings. They also cover
 * coupons, balance and bank-card choice, addresses and the repair factory application.
 * WeChatRecorder captures what the app sends to WeChat, and setUp clears its shared list. pick
 * answers the image picker with the file written to card.png; the car-owner screen uploads it and
 * stores the resulting URL as the image view's tag.
 */
package com.dorraro.rccx

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorraro.rccx.activity.*
import com.dorraro.rccx.adapter.SignDayAdapter
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.weight.AppleView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.File
import java.net.URL
import java.util.Base64
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** Car owner, real name, recharge, sign-in, invite, orchard, settings, coupons to repair factory. */
@RunWith(AppTestRunner::class)
@Config(shadows = [WeChatRecorder::class, FakeGeocoder::class])
class ProfileScreensTest {
    private val phone = "13800001234"
    private lateinit var token: String

    @Before
    fun setUp() {
        freshBackend()
        grantAll()
        token = signIn(phone)
        WeChatRecorder.sent.clear()
    }

    private fun Activity.set(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    private fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.txt(id: Int) = window.decorView.txt(id)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The file is written into the cache directory for each test instance, so pick can hand its
     * path to the screens.
     */
    private val png = File(RuntimeEnvironment.getApplication().cacheDir, "card.png").apply {
        writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
    }

    private fun pick(a: Activity, id: Int) {
        Thread.sleep(800)
        a.tap(id)
        val media = LocalMedia().apply { path = png.path }
        // The PictureSelectorActivity start is answered with RESULT_OK and a one-item media list,
        // in the shape PictureSelector.putIntentResult builds.
        shadowOf(a).receiveResult(started<PictureSelectorActivity>(a), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

    @Test
    fun applyAsCarOwnerThenStatusShown() {
        val a = open<ApplyCarOwnerActivity>()
        a.set(R.id.etName, "张三")
        a.set(R.id.etPhone, phone)
        a.tap(R.id.vGetCode)
        waitForToast("验证码已发送")
        assertEquals("60s", a.txt(R.id.vGetCode))
        a.set(R.id.etCode, StubServer.lastCode(phone))
        a.set(R.id.etCarNum, "闽D12345")
        // The slot order must match the stored application read as sfz_images, then jsz_image,
        // xsz_image and cl_images, with both ID-card sides first.
        val slots = listOf(R.id.ivCardPositive, R.id.ivCardNegative, R.id.ivDriverLicense, R.id.ivDrivingLicense, R.id.ivCarImage)
        for (id in slots) {
            pick(a, id)
            waitFor("upload") { a.findViewById<View>(id).tag != null }
        }
        // The last tag is a URL served by the backend; its bytes must equal the picked file.
        assertArrayEquals(png.readBytes(), URL(a.findViewById<View>(R.id.ivCarImage).tag.toString()).readBytes())
        a.tap(R.id.vCommit)
        // Commit is refused until tapping layoutProtocol ticks the agreement.
        assertEquals("请先同意协议", toast())
        a.tap(R.id.layoutProtocol)
        a.tap(R.id.vCommit)
        waitForToast("提交成功，请等待审核")
        assertTrue(a.isFinishing)
        val d = api("/api/member/applayDriverInfo", "openid" to token).getAsJsonObject("data")
        assertEquals(slots.map { a.findViewById<View>(it).tag }, listOf("sfz_images", "jsz_image", "xsz_image", "cl_images")
            .flatMap { k -> d.getAsJsonArray(k).map { it.asString } })

        val b = open<ApplyCarOwnerActivity>()
        // A pending application reopens read-only: commit shows 审核中, the name field is disabled
        // and the code row is hidden.
        waitFor("info") { b.txt(R.id.vCommit) == "审核中" }
        assertEquals("闽D12345", b.txt(R.id.etCarNum))
        assertFalse(b.findViewById<View>(R.id.etName).isEnabled || b.findViewById<View>(R.id.layoutCode).isShown)
        // After a rejection the note is shown, and the form becomes editable again with the code
        // row back.
        StubServer.reviewDriver(phone, false, "照片不清晰")
        val c = open<ApplyCarOwnerActivity>()
        waitFor("note") { c.txt(R.id.etNote) == "照片不清晰" }
        assertTrue(c.findViewById<View>(R.id.vCommit).isEnabled && c.findViewById<View>(R.id.layoutCode).isShown)
    }

    @Test
    fun carOwnerFormStopsAtFirstGap() {
        val a = open<ApplyCarOwnerActivity>()
        a.set(R.id.etPhone, "1380000")
        a.tap(R.id.vGetCode)
        assertEquals("请输入正确的手机号", toast())
        a.set(R.id.etPhone, "")
        for ((field, label) in listOf(R.id.etName to R.id.tvName, R.id.etPhone to R.id.tvPhone,
                R.id.etCode to R.id.tvCode, R.id.etCarNum to R.id.tvCarNum)) {
            a.tap(R.id.vCommit)
            assertEquals(a.txt(label), toast())
            a.set(field, "1")
        }
        pick(a, R.id.ivCardPositive)
        waitFor("upload") { a.findViewById<View>(R.id.ivCardPositive).tag != null }
        a.tap(R.id.vCommit)
        assertEquals(a.txt(R.id.tvIdCard), toast())
    }

    @Test
    fun carOwnerResubmitsWithTheOneSavedIdCardImage() {
        api("/api/member/send", "mobile" to phone, "event" to "apply")
        // rccx.baseUrl gives the backend's root, so the image URL points at a file it serves.
        val img = "\"" + System.getProperty("rccx.baseUrl") + "/static/card.png\""
        api("/api/member/applayDriver", """{"openid":"$token","name":"张三","mobile":"$phone","car_number":"闽D12345",
            "msg_code":"${StubServer.lastCode(phone)}","sfz_images":[$img],"jsz_image":[$img],"xsz_image":[$img],"cl_images":[$img]}""")
        StubServer.reviewDriver(phone, false, "请重新提交")
        val a = open<ApplyCarOwnerActivity>()
        waitFor("note") { a.txt(R.id.etNote) == "请重新提交" }
        a.tap(R.id.vGetCode)
        waitForToast("验证码已发送")
        a.set(R.id.etCode, StubServer.lastCode(phone))
        a.tap(R.id.layoutProtocol)
        a.tap(R.id.vCommit)
        waitForToast("提交成功，请等待审核")
    }

    @Test
    fun realNameUploadsBothCards() {
        val a = open<RealNameActivity>()
        a.set(R.id.etName, "张三")
        a.set(R.id.etCardNum, "35020319900101123X")
        a.tap(R.id.vCommit)
        waitForToast("请上传身份证照片")
        val cards = listOf(R.id.ivCardPositive, R.id.ivCardNegative)
        // The back is picked before the front's upload has answered.
        for (id in cards) pick(a, id)
        // Both drawables are awaited only after both picks, so the two uploads overlap.
        for (id in cards) waitFor("upload") { a.findViewById<ImageView>(id).drawable != null }
        a.tap(R.id.vCommit)
        waitForToast("提交成功")
        assertTrue(a.isFinishing)
        // real_name answers 已实名认证 once the submission is stored.
        assertEquals("已实名认证", api("/api/account/real_name", "token" to token)["msg"].asString)
    }

    @Test
    fun rechargeHandsPayToWeChatAndBalanceFollows() {
        // The activity is kept as a controller so the test can pause and resume it, which reloads
        // the balance after payment.
        val c = Robolectric.buildActivity(RechargeActivity::class.java).setup()
        val a = c.get()
        waitFor { a.txt(R.id.tvBalance) == "¥ 0.00" }
        a.tap(R.id.vRecharge)
        assertEquals("请填写金额", toast())
        a.set(R.id.etMoney, "50")
        a.tap(R.id.vRecharge)
        waitFor("pay") { WeChatRecorder.sent.isNotEmpty() }
        val req = WeChatRecorder.sent[0] as PayReq
        // The pay request carries the app id, the fixed Sign=WXPay package value and a non-empty
        // prepay id and sign.
        assertEquals("wx_stub_app" to "Sign=WXPay", req.appId to req.packageValue)
        assertTrue(req.prepayId.isNotEmpty() && req.sign.isNotEmpty())
        StubServer.wxPayNotify(phone)
        c.pause().resume()
        waitFor { a.txt(R.id.tvBalance) == "¥ 50.00" }
        // The reloaded balance is also written to UserInfo.money.
        assertEquals("50.00", UserInfo.instance.money)
    }

    @Test
    fun signMonthGridOncePerDay() {
        val a = open<SignActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        fun days() = (rv.adapter as SignDayAdapter).dataList
        waitFor { rv.adapter != null }
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_MONTH].toString()
        cal[Calendar.DAY_OF_MONTH] = 1
        // The grid pads with "0" cells for the weekdays before the 1st (DAY_OF_WEEK − 1, Sunday
        // being 1), then lists every day. A month starting on a Wednesday, for example, gets three
        // pads.
        assertEquals(List(cal[Calendar.DAY_OF_WEEK] - 1) { "0" } + (1..cal.getActualMaximum(Calendar.DAY_OF_MONTH)).map { "$it" },
            days().map { it.day })
        assertTrue(days().none { it.isSign } && a.txt(R.id.tvSignDays) == "0")
        a.tap(R.id.vSign)
        waitForToast("签到成功")
        waitFor { a.txt(R.id.tvSignDays) == "1" }
        assertEquals("1", a.txt(R.id.tvContinuousSignDays))
        assertEquals(listOf(today), days().filter { it.isSign }.map { it.day })
        // After signing, the button is dimmed to alpha 0.4, and a second tap only toasts 今天已签到.
        assertEquals(0.4f, a.findViewById<View>(R.id.vSign).alpha)
        a.tap(R.id.vSign)
        waitForToast("今天已签到")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inviteCardSavedAndShared() {
        val f = File(Environment.getExternalStorageDirectory(), "czdd/inviteCode.jpg")
        // vSave is tapped while the profile answer is held back, so an image is saved before the
        // name and QR code fill in. The later save must write different bytes.
        val a = slowNetwork { open<InviteCodeActivity>().apply { tap(R.id.vSave) } }
        val early = f.readBytes()
        waitFor { a.txt(R.id.tvName) == "尾号1234" }
        assertEquals("邀请好友注册拼车，一起出行更省钱", a.txt(R.id.tvContent))
        waitFor("QR code") { a.findViewById<ImageView>(R.id.ivCode).drawable != null }
        a.tap(R.id.vSave)
        assertEquals("保存成功，图片路径$f", toast())
        assertFalse(f.readBytes().contentEquals(early))
        a.tap(R.id.vShareFriend)
        a.tap(R.id.vShareCircle)
        val reqs = WeChatRecorder.sent.map { it as SendMessageToWX.Req }
        // The friend share goes to scene 0 (chat) and the circle share to scene 1 (timeline), in
        // tap order.
        assertEquals(listOf(0, 1), reqs.map { it.scene })
        assertTrue(reqs[0].message.mediaObject is WXImageObject)
    }

    @Test
    fun orchardApplesAndLists() {
        val a = open<OrchardActivity>()
        idle()
        val box = a.findViewById<ViewGroup>(R.id.appleContainer)
        // s is 70 dp in pixels. The four apples get left/top margins (s,s), (2s,2s), (3s,s) and
        // (4s,s) and carry indexes 1 to 4.
        val s = (70 * a.resources.displayMetrics.density).toInt()
        assertEquals(listOf(s to s, 2 * s to 2 * s, 3 * s to s, 4 * s to s), (0 until box.childCount).map {
            (box.getChildAt(it).layoutParams as ViewGroup.MarginLayoutParams).run { leftMargin to topMargin } })
        assertEquals(listOf(1, 2, 3, 4), (0 until box.childCount).map { (box.getChildAt(it) as AppleView).index })
        for (id in listOf(R.id.recyclerViewInvite, R.id.recyclerViewRecord))
            // The invite list and the record list each hold three rows.
            assertEquals(3, a.findViewById<RecyclerView>(id).adapter!!.itemCount)
    }

    @Test
    fun settingsClearCacheAndVersion() {
        Robolectric.buildActivity(SplashActivity::class.java).create()
        val a = open<SetupActivity>()
        a.tap(R.id.vClearCache)
        assertEquals("清理成功", toast())
        a.tap(R.id.vCheckVersion)
        val v = open<VersionActivity>(started<VersionActivity>(a))
        // The current version is shown at once, while the latest version waits for an answer.
        assertEquals("当前版本：1.0", v.txt(R.id.tvVersion))
        waitFor { v.txt(R.id.tvNewVersion) == "最新版本：1.0" }
    }

    @Test
    fun couponsBalanceAndBankCardChoice() {
        // A fresh account lists six coupons.
        assertEquals(6, open<CouponActivity>().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // A 20 recharge settled by the pay notification shows as ¥ 20.00 on the balance screen.
        val order = api("/api/member/recharge", "openid" to token, "amount" to "20").getAsJsonObject("data")["order_id"].asString
        api("/api/apppay/apppay", "openid" to token, "order_id" to order)
        StubServer.wxPayNotify(phone)
        val b = open<BalanceActivity>()
        waitFor { b.txt(R.id.tvBalance) == "¥ 20.00" }
        b.tap(R.id.vRecharge)
        val r = open<RechargeActivity>(started<RechargeActivity>(b))
        // The card is added after RechargeActivity opened, so MyBankCardActivity must fetch it
        // when it starts.
        api("/api/member/addCard", "openid" to token, "name" to "张三", "bank_name" to "招商银行", "card_number" to "6225880012345678")
        r.tap(R.id.tvPayment)
        val m = open<MyBankCardActivity>(started<MyBankCardActivity>(r))
        val lv = m.findViewById<ListView>(R.id.listView)
        waitFor { lv.adapter?.count == 1 }
        assertEquals("招商银行 6225880012345678", lv.adapter.getItem(0))
        // Choosing a row returns RESULT_OK with the card's server id and bank name, and closes the
        // picker.
        shadowOf(lv).performItemClick(0)
        val card = api("/api/member/myCards", "openid" to token).getAsJsonObject("data").getAsJsonArray("list")[0].asJsonObject
        assertEquals(Activity.RESULT_OK, shadowOf(m).resultCode)
        assertEquals(card["id"].asString to "招商银行", shadowOf(m).resultIntent.run { getStringExtra("id") to getStringExtra("name") })
        assertTrue(m.isFinishing)
    }

    @Test
    fun addressesDefaultAndDelete() {
        // The first address added becomes the default.
        for (at in listOf("家", "公司")) api("/api/member/addAddress", "openid" to token, "name" to "张三", "mobile" to phone, "address" to at)
        val a = open<AddressListActivity>()
        val list = a.findViewById<ViewGroup>(R.id.layoutList)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it).run { txt(R.id.tvAddress) + txt(R.id.vDefault) } }
        waitFor { rows() == listOf("家默认地址", "公司设为默认") }
        // Making row 1 the default clears the mark on row 0; deleting that new default leaves 家 as
        // the default again.
        list.getChildAt(1).findViewById<View>(R.id.vDefault).performClick()
        waitFor { rows() == listOf("家设为默认", "公司默认地址") }
        assertEquals("设置成功", toast())
        list.getChildAt(1).findViewById<View>(R.id.vDelete).performClick()
        waitFor { rows() == listOf("家默认地址") }
    }

    @Test
    fun repairFactoryApplicationStored() {
        val a = open<ApplyRepairFactoryActivity>()
        // An empty commit names the first required field, the factory name.
        a.tap(R.id.vCommit)
        waitForToast("请填写维修厂名称")
        a.set(R.id.etName, "张记汽修")
        a.set(R.id.etPhone, phone)
        a.set(R.id.etAddress, "软件园二期")
        a.tap(R.id.vCommit)
        waitForToast("提交成功，请等待审核")
        assertTrue(a.isFinishing)
        // Reopening loads the stored application back into the form fields.
        val b = open<ApplyRepairFactoryActivity>()
        waitFor { b.txt(R.id.etName) == "张记汽修" }
        assertEquals(phone + "软件园二期", b.txt(R.id.etPhone) + b.txt(R.id.etAddress))
    }
}

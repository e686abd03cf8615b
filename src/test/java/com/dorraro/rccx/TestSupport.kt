package com.dorraro.rccx

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dorraro.rccx.model.UserInfo
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.reflect.Proxy
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubServer

/** The backend stand-in on the port the build points HttpHelper at; state is wiped per call. */
fun freshBackend() {
    try {
        StubServer.start(URL(System.getProperty("rccx.baseUrl")).port)
    } catch (e: IllegalStateException) {
        // Already serving in this JVM.
    }
    StubServer.reset()
    FakeGeocoder.places = emptyList()
}

/** Runs the main looper until [done] holds, while the network answers arrive. */
fun waitFor(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

/** Signs this device out behind the screen's back, so the backend refuses every request from here on. */
fun tokenGone() {
    UserInfo.instance.token = "gone"
}

/** Runs [block] while the backend stand-in holds back its answers, as a slow network would. */
fun <T> slowNetwork(block: () -> T): T = synchronized(StubServer::class.java, block)

/** Runs the main looper for a while, as the answers held back arrive. */
fun answersArrive() = repeat(50) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
}

/** The user leaves the screen: it pauses, stops and is destroyed. */
fun ActivityController<*>.leave() = pause().stop().destroy()

/** One call straight to the backend stand-in, for a test's own setup and checks. */
fun api(path: String, vararg params: Pair<String, String>): JsonObject =
    api(path, params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") })

/** The same with a body of its own; one that starts with "{" is read as JSON. */
fun api(path: String, body: String): JsonObject {
    val conn = URL(System.getProperty("rccx.baseUrl") + path).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    conn.outputStream.use { it.write(body.toByteArray()) }
    return conn.inputStream.use { JsonParser.parseString(it.readBytes().toString(Charsets.UTF_8)).asJsonObject }
}

/** Registers [mobile] at the backend and returns its token; a driver is reviewed and passed. */
fun account(mobile: String, driver: Boolean = false): String {
    api("/api/member/send", "mobile" to mobile, "event" to "register")
    val token = api("/api/member/register", "mobile" to mobile, "msg_code" to StubServer.lastCode(mobile),
        "name" to "尾号" + mobile.substring(7), "source" to "2")
        .getAsJsonObject("data").get("openid").asString
    if (driver) StubServer.reviewDriver(mobile, true, "")
    return token
}

/** Signs [mobile] in on this device, as a finished login leaves it. */
fun signIn(mobile: String, driver: Boolean = false): String {
    val token = account(mobile, driver)
    UserInfo.instance.token = token
    UserInfo.instance.haveCar = driver
    return token
}

fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.CAMERA)

inline fun <reified T : Activity> open(intent: Intent? = null): T {
    val controller = if (intent == null) Robolectric.buildActivity(T::class.java)
    else Robolectric.buildActivity(T::class.java, intent)
    return controller.setup().get()
}

/** The activity that [from] started last, checked to be of type [T]. */
inline fun <reified T : Activity> started(from: Activity): Intent {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    if (intent.component?.className != T::class.java.name) throw AssertionError("started ${intent.component}")
    return intent
}

fun place(name: String, city: String, district: String, lat: Double, lng: Double) = Address(Locale.CHINA).apply {
    featureName = name
    locality = city
    subLocality = district
    setAddressLine(0, "$city$district$name")
    latitude = lat
    longitude = lng
}

/** The device's geocoder: every query answers the places a test gives it. */
@Implements(Geocoder::class)
class FakeGeocoder {
    companion object {
        var places: List<Address> = emptyList()

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = places.take(maxResults)

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> = places.take(maxResults)
}

fun AppCompatActivity.fragmentView(id: Int) = supportFragmentManager.findFragmentById(id)!!.requireView()

/** WeChat's end of its SDK: the API the app is handed keeps each request and, with no WeChat app here, refuses it. */
@Implements(WXAPIFactory::class, isInAndroidSdk = false)
class WeChatRecorder {
    companion object {
        val sent = mutableListOf<BaseReq>()

        @JvmStatic
        @Implementation
        fun createWXAPI(c: Context, id: String, check: Boolean): IWXAPI {
            val api = WXAPIFactory.createWXAPI(c, id, check, 2)
            return Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
                if (m.name == "sendReq") false.also { sent.add(a[0] as BaseReq) } else m.invoke(api, *(a ?: arrayOf()))
            } as IWXAPI
        }
    }
}

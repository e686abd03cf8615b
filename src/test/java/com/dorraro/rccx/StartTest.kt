/*
 * Launches the app's launcher activity with a fixed GPS fix and a geocoder that answers one place,
 * then checks where the splash goes next. The splash is expected to store the located city,
 * district and latitude in UserInfo. Once the looper clock moves on, it should open login when
 * there is no token, open main when there is one, and open nothing if back was pressed.
 */
package com.dorraro.rccx

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dorraro.rccx.activity.LoginActivity
import com.dorraro.rccx.activity.MainActivity
import com.dorraro.rccx.activity.SplashActivity
import com.dorraro.rccx.model.UserInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The launcher's splash asks for permissions, locates, then opens login or main. */
@RunWith(AppTestRunner::class)
@Config(shadows = [FakeGeocoder::class])
class StartTest {
    @Before
    fun setUp() {
        freshBackend()
        // Grants every permission the splash could ask for before any test launches it.
        grantAll()
    }

    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // These coordinates match the place given to the geocoder, so locating resolves to 厦门市,
        // 思明区.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 24.4797
            longitude = 118.0894
        })
        FakeGeocoder.places = listOf(place("软件园", "厦门市", "思明区", 24.4797, 118.0894))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(launcher)
    }

    @Test
    fun withoutTokenLocatesThenOpensLogin() {
        val splash = launch()
        waitFor("location") { UserInfo.instance.city == "厦门市" }
        assertEquals("思明区", UserInfo.instance.district)
        assertEquals("24.4797", UserInfo.instance.latitude)
        // Advances the main looper's clock by 1234 ms so that the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1234))
        started<LoginActivity>(splash)
        assertEquals(true, splash.isFinishing)
    }

    @Test
    fun backOnTheSplashOpensNothingLater() {
        val splash = launch()
        splash.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1234))
        // After back is pressed, the same wait starts no activity at all.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun withTokenOpensMain() {
        UserInfo.instance.token = "t"
        val splash = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1234))
        started<MainActivity>(splash)
    }
}

package com.dorraro.rccx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): launches the app with the manifest's
 * launcher intent against the backend stand-in, follows the splash to the screen it opens, prints
 * that screen and writes a picture of it to target/launch.png. `-Dlaunch.signedIn=true` starts
 * with a stored token.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        freshBackend()
        grantAll()
        if (System.getProperty("launch.signedIn") == "true") signIn("13800000000")
        val app = RuntimeEnvironment.getApplication()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1234))
        val screen = start(shadowOf(splash).nextStartedActivity)
        waitFor { true }
        println("Reached screen: ${screen.javaClass.simpleName}")
        try {
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: target/launch.png")
        } catch (e: Throwable) {
            println("No picture: native graphics did not run here ($e)")
        }
    }

    private fun start(intent: Intent): Activity = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
}

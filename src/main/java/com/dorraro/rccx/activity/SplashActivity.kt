/*
 * Launch screen: it stores the app version in UserInfo and requests location, storage and camera
 * permissions. After a fixed delay it routes to LoginActivity or MainActivity, depending on
 * whether a token is saved. Granting records startTime and starts LocationHelper with this
 * activity as the LocationView, and onLocationSuccess later measures elapsed time against that
 * startTime. A denial shows a message, opens the system app-details settings page for this package
 * and finishes, and that finish makes the delayed routing skip.
 */
package com.dorraro.rccx.activity

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import com.dorraro.rccx.listener.LocationView
import com.dorraro.rccx.model.UserInfo
import com.dorraro.rccx.util.LocationHelper
import com.dorraro.rccx.util.log
import com.dorraro.rccx.util.toast
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() , LocationView {

    override fun layoutId(): Int = R.layout.activity_splash
    private var startTime: Long = 0

    override fun getBarLayout(): Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        UserInfo.getInstance().appVersion = packageInfo.versionName

        AndPermission.with(this).runtime()
                .permission(Permission.Group.LOCATION, Permission.Group.STORAGE, Permission.Group.CAMERA)
                .onGranted {
                    startTime = System.currentTimeMillis()
                    log("AndPermission --- onGranted")
                    LocationHelper.init(this, true, this).start()
                }
                .onDenied {
                    // Only the first denied permission picks the message; for example, a denied
                    // list whose first entry is android.permission.CAMERA gets the camera text.
                    val msg = when {
                        it[0].contains("LOCATION") -> "缺少定位权限，请开启权限后再打开APP"
                        it[0].contains("STORAGE") -> "缺少存储权限，请开启权限后再打开APP"
                        it[0].contains("CAMERA") -> "缺少相机权限，请开启权限后再打开APP"
                        else -> "缺少权限，请开启权限后再打开APP"
                    }
                    toast(msg)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.component = ComponentName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails")
                    // The package: URI tells the details screen which app to show, here this one.
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                    finish()
                }
                .start()

        // This runs after 1234 ms whatever the permission result, unless the activity is gone
        // (a denial or back has finished it by then).
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            if (UserInfo.getInstance().token.isEmpty()) {
                startActivity<LoginActivity>()
            } else {
                startActivity<MainActivity>()
            }
            finish()
        }, 1234)
    }

    override fun onLocationSuccess(lat: Double, lng: Double, city: String) {
        // Milliseconds between the permission grant and the location fix.
        val subTime = System.currentTimeMillis() - startTime
        if (subTime < 1234) {
        }
    }

}

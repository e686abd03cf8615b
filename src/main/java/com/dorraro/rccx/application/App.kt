package com.dorraro.rccx.application

import android.app.Application

import com.dorraro.rccx.util.PreferenceUtils

import org.xutils.x

/**
 * Sets up the parts every screen relies on: xUtils for the network layer and the stored
 * preferences behind UserInfo.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        x.Ext.init(this)
        PreferenceUtils.init(this)
    }
}

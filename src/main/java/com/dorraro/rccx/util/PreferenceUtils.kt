package com.dorraro.rccx.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the application context for AutoPreference. User fields live in the "user" file and are
 * wiped by [clean] on logout; "sys" fields (protocol, location, app version) stay.
 */
object PreferenceUtils {
    const val USER = "user"
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun get(file: String): SharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE)

    fun clean() {
        get(USER).edit().clear().apply()
    }
}

// Stand-in for the JPush client (not served): a device with no push registration.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    /** The push registration id; "" as no registration was made. */
    @JvmStatic
    fun getRegistrationID(context: Context): String = ""
}

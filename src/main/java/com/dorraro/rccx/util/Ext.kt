package com.dorraro.rccx.util

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorraro.rccx.application.GlideApp

fun Context.toast(msg: CharSequence) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/** Shows nothing when the fragment is no longer attached. */
fun Fragment.toast(msg: CharSequence) {
    context?.toast(msg)
}

// The JVM names keep these apart from the extensions, which compile to the same signatures.
@JvmName("toastIn")
fun toast(context: Context, msg: CharSequence) = context.toast(msg)

@JvmName("toastIn")
fun toast(fragment: Fragment, msg: CharSequence) = fragment.toast(msg)

fun log(msg: String) {
    Log.d("rccx", msg)
}

/** false means GONE. */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibilityOf")
fun setVisibility(view: View, visible: Boolean) = view.setVisibility(visible)

/** Loads a url, file, uri or resource id. */
fun ImageView.load(any: Any?) {
    GlideApp.with(this).load(any).into(this)
}

fun ImageView.loadCircleImage(url: String?) {
    GlideApp.with(this).load(url).circleCrop().into(this)
}

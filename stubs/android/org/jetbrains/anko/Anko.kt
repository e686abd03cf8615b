// Stand-in for Anko (not served): the two helpers the app calls, startActivity<T>() and doAsync { }.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Starts activity [T] with a plain explicit intent. */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

/** Receiver of a [doAsync] task. */
class AnkoAsyncContext<T>

private val executor = Executors.newCachedThreadPool()

/** Runs [task] on a background thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
    executor.submit<Unit> { AnkoAsyncContext<T>().task() }

// Stand-in for doAsync and uiThread of Anko (anko-commons), which no registry here serves. The
// task runs on a background thread; uiThread posts to the main thread and runs only while the
// receiver is alive and, if it is an Activity, not finishing. The receiver is held weakly.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newSingleThreadExecutor()

/**
 * An exception in task is kept in the returned Future, not thrown.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit(Runnable { context.task() })
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        val receiver = weakRef.get()
        if (receiver != null && (receiver as? Activity)?.isFinishing != true) f(receiver)
    }
}

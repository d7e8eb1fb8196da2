/*
 * Stand-in for anko-commons' doAsync / uiThread (org.jetbrains.anko, not served by any registry
 * here): runs a task on a background executor and hands results back to the main thread while
 * the receiver is still referenced.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<out T>(val weakRef: WeakReference<out T>)

private val executor = Executors.newCachedThreadPool()
private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [task] off the main thread; a throwable goes to [exceptionHandler] when one is given. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            // Without a handler, the default here, it fails the Future; Anko's default handler
            // prints the stack trace and the Future completes.
            if (exceptionHandler != null) exceptionHandler(t) else throw t
        }
    }
}

/** Runs [f] on the main thread with the receiver, unless it has been collected; false then. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}

package com.app.pickapp.driver

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend stand-in the tests talk to, started once per test class. */
object TestBackend {
    var backend: Backend? = null

    fun start(): Backend {
        return backend ?: Backend.start(Backend.PORT).also { backend = it }
    }

    fun stop() {
        backend?.stop()
        backend = null
    }
}

fun appContext(): Context = RuntimeEnvironment.getApplication()

/** The host's part at process start: the providers the manifest declares (Firebase's) run first. */
fun startProcess() {
    if (FirebaseApp.getApps(appContext()).isEmpty()) {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.app.pickapp.driver.firebaseinitprovider")
    }
}

fun prefs() = appContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

/** Runs the main looper until [done] holds, as the device would while a call is in flight. */
fun waitUntil(seconds: Long = 5, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The value [live] settles on once it is no longer [pending]. */
fun <T> LiveData<T>.awaitValue(pending: (T?) -> Boolean): T {
    waitUntil { !pending(value) }
    return value!!
}

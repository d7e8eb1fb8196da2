/*
 * Shared plumbing for the Robolectric tests. TestBackend keeps one backend server. BackendTest
 * starts it before a class and stops it after, and before each test it waits out leftover
 * background threads and then runs Firebase's init provider. waitUntil polls by turning the main
 * looper, and awaitValue, awaitNextActivity and awaitWebPage build on it. press, snackbarTexts and
 * awaitWebPage walk or touch views. signIn writes the backend record, session, token and login
 * flag that a login would leave.
 */
package com.app.pickapp.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.api.ApiClient
import app.ui.feedback.AppPreferences
import backend.State
import com.app.pickapp.driver.models.UserModel
import com.google.gson.Gson
import java.time.Duration
import android.os.Looper
import androidx.lifecycle.LiveData
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend stand-in the tests talk to, started once per test class. */
object TestBackend {
    /**
     * Null while no server is running.
     */
    var backend: Backend? = null

    fun start(): Backend {
        // Returns the running server if there is one, so a second start does not open another
        // server on the same port.
        return backend ?: Backend.start(Backend.PORT).also { backend = it }
    }

    fun stop() {
        backend?.stop()
        // Cleared so the next class's start builds a fresh server with fresh state.
        backend = null
    }
}

/** A test against the backend stand-in, started once per class, on a process whose providers have run. */
abstract class BackendTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.start() }
        @AfterClass @JvmStatic fun stopBackend() { TestBackend.stop() }
    }

    /**
     * The !! throws if read while no server runs.
     */
    protected val state get() = TestBackend.backend!!.state

    @Before
    fun startTheProcess() {
        // Runs before each test in this order: leftover threads end first, then the process
        // providers run.
        awaitBackgroundWork()
        startProcess()
    }
}

/**
 * The device profiling an earlier test started (its own threads, ending in MerchantIdSetter, which
 * re-initializes ApiClient with that test's context) has ended, so it cannot reach this test.
 */
fun awaitBackgroundWork() {
    // True while any live thread's stack holds a frame from a class under one of these three
    // prefixes.
    fun profiling() = Thread.getAllStackTraces().values.any { stack ->
        stack.any { it.className.startsWith("app.trip.ui.ProfilingStarter") || it.className.startsWith("app.trip.ui.MerchantIdSetter") || it.className.startsWith("d.k.a.") }
    }
    val deadline = System.currentTimeMillis() + 10_000
    // Polls every 10 ms and gives up after 10 s. It returns then even if such a thread is still
    // running.
    while (profiling() && System.currentTimeMillis() < deadline) Thread.sleep(10)
}

fun appContext(): Context = RuntimeEnvironment.getApplication()

/** The host's part at process start: the providers the manifest declares (Firebase's) run first. */
fun startProcess() {
    // The provider runs only when no FirebaseApp exists yet, so an app already set up is not
    // initialised twice.
    if (FirebaseApp.getApps(appContext()).isEmpty()) {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.app.pickapp.driver.firebaseinitprovider")
    }
}

/**
 * The preferences file where signIn sets IS_LOGGED_IN and where tests read it back.
 */
fun prefs() = appContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

/** Runs the main looper, its clock going on, until [done] holds, as the device would while a call is in flight. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    // The deadline is in wall-clock time, while each round moves the looper's clock 100 ms. A
    // round takes at least 20 ms, so the default 10 s allows at most about 500 rounds.
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Checks after idling, so work that was already posted runs before the first check.
        if (done()) return
        Thread.sleep(20)
    }
    // Throws an AssertionError when the deadline passes, so a test fails instead of hanging.
    throw AssertionError("timed out")
}

/** The value [live] settles on once it is no longer [pending]. */
fun <T> LiveData<T>.awaitValue(pending: (T?) -> Boolean): T {
    // The value!! throws if the value settles as null.
    waitUntil { !pending(value) }
    return value!!
}

/** Lets timers and calls run until [this] starts another screen, and returns its intent. */
fun Activity.awaitNextActivity(seconds: Long = 10): Intent {
    var next: Intent? = null
    waitUntil(seconds) {
        // Each round moves the looper clock a further second, 1.1 s in all with waitUntil's 100
        // ms, so delayed starts such as a splash timer come quickly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Robolectric's nextStartedActivity removes the intent it returns, so a later call returns
        // null unless something new was started.
        next = shadowOf(this).nextStartedActivity
        next != null
    }
    return next!!
}

/** Presses [this] as a user would: only when it is shown, laid out and of a size a finger can hit. */
fun View.press() {
    // Idles 50 ms first, so pending layout and visibility changes apply before the checks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    // The view's resource entry name, or its class name when it has no id, is used only for the
    // failure message.
    val name = if (id != View.NO_ID) resources.getResourceEntryName(id) else javaClass.simpleName
    if (!isShown || width == 0 || height == 0) throw AssertionError("$name can't be pressed: shown=$isShown, ${width}x$height px")
    // performClick calls the click listener directly, without touch events.
    performClick()
}

/** Opens the side menu, as the toolbar's menu button does. */
fun MainActivity.openDrawer() {
    // Opens without animation, so the drawer is fully open after one short idle.
    findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.START, false)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** The texts of the snackbars showing on [this] screen. */
fun Activity.snackbarTexts(): List<String> {
    val texts = ArrayList<String>()
    fun walk(view: View) {
        // A depth-first walk collects every shown TextView with the snackbar's text id.
        if (view is TextView && view.id == R.id.snackbar_text && view.isShown) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(window.decorView)
    return texts
}

/** A verified driver registered in the stand-in and signed in on the device, as a login leaves it. */
fun signIn(state: State, mobile: String): State.Driver {
    // Every driver signed in this way has the password "secret123" and country code "+591", which
    // the tests rely on.
    val driver = state.registerDriver(mobile, "+591", "secret123", "Ana", "Lopez")
    driver.mobileVerified = true
    // Builds the user JSON the backend's login would send, with a new session, and parses it into
    // the app's UserModel.
    val user = Gson().fromJson(state.userModel(driver, state.newSession(driver)), UserModel::class.java)
    AppPreferences.saveUserSession(appContext(), user)
    AppPreferences.saveAuthToken(appContext(), user.vApiToken)
    prefs().edit().putBoolean("IS_LOGGED_IN", true).commit()
    // Called last, after the session, token and login flag are stored.
    ApiClient.initialize(appContext())
    return driver
}

/** The page the screen's web view was given, once it has one. */
fun Activity.awaitWebPage(): String {
    // Depth-first search returning the first WebView under [root], or null when there is none.
    fun webViewIn(root: View): android.webkit.WebView? = when (root) {
        is android.webkit.WebView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { webViewIn(root.getChildAt(it)) }
        else -> null
    }
    var page: String? = null
    waitUntil {
        // Takes the data given through loadDataWithBaseURL, or else through loadData. A page
        // loaded only by URL leaves page null, and the wait times out.
        page = webViewIn(window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data ?: shadowOf(it).lastLoadData?.data }
        page != null
    }
    return page!!
}

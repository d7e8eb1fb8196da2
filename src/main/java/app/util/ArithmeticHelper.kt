/*
 * Gathers unrelated static helpers; @JvmStatic lets Java callers write ArithmeticHelper.x()
 * without going through INSTANCE. The LiveData helpers build a fresh ApiResponse on every call, so
 * observers never share one mutable response. The set* variants assign value and must run on the
 * main thread. The post* variants hand the value to the main thread, and if several are posted
 * before it runs, only the last one reaches observers.
 */
package app.util

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiResponse
import app.ui.feedback.AppPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonElement

/**
 * Static helpers the callers share: publishing an API outcome to a LiveData (set* on
 * the calling thread, post* from any thread), small preference and string steps, and the
 * arithmetic of the SDK copies' flow checks.
 */
object ArithmeticHelper {
    @JvmStatic
    fun setNoInternet(state: MutableLiveData<ApiResponse>) {
        state.value = ApiResponse().setNoInternet()
    }

    @JvmStatic
    fun setError(message: String, state: MutableLiveData<ApiResponse>) {
        state.value = ApiResponse().setError(message)
    }

    @JvmStatic
    fun setSessionExpired(state: MutableLiveData<ApiResponse>) {
        state.value = ApiResponse().setSessionExpired()
    }

    @JvmStatic
    fun update(data: JsonElement, message: String, state: MutableLiveData<ApiResponse>) {
        state.value = ApiResponse().setSuccess(data, message)
    }

    @JvmStatic
    fun postNoInternet(state: MutableLiveData<ApiResponse>) {
        state.postValue(ApiResponse().setNoInternet())
    }

    @JvmStatic
    fun postError(message: String, state: MutableLiveData<ApiResponse>) {
        state.postValue(ApiResponse().setError(message))
    }

    @JvmStatic
    fun postSessionExpired(state: MutableLiveData<ApiResponse>) {
        state.postValue(ApiResponse().setSessionExpired())
    }

    @JvmStatic
    fun postSuccess(data: JsonElement, message: String, state: MutableLiveData<ApiResponse>) {
        state.postValue(ApiResponse().setSuccess(data, message))
    }

    @JvmStatic
    fun putString(preferences: SharedPreferences?, key: String, value: String) {
        // apply() writes in the background and returns at once; a null preferences argument throws
        // NullPointerException at the !!.
        preferences!!.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun newBuilder(prefix: String, value: Any): StringBuilder = StringBuilder(prefix).append(value)

    @JvmStatic
    fun appendAll(builder: StringBuilder, value: Any, separator: Char): StringBuilder =
        builder.append(value).append(separator)

    @JvmStatic
    fun appendValueAndChar(builder: StringBuilder, value: Any, separator: Char): StringBuilder =
        appendAll(builder, value, separator)

    /** The last saved location; [expression] names the context call the caller makes. */
    @JvmStatic
    fun fromRequiredContext(fragment: Fragment, expression: String): LatLng =
        AppPreferences.getLastLocation(fragment.requireContext())

    /** Gives [window] a plain background of [color]. */
    @JvmStatic
    fun applyWindowOption(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    /** ((a + b) * c) % d: with c == a and b == 1, or with b == c and d == 2, this is always 0. */
    @JvmStatic
    fun mix(a: Int, b: Int, c: Int, d: Int): Int = ((a + b) * c) % d

    @JvmStatic
    fun combine(a: Int, b: Int, c: Int, d: Int): Int = mix(a, b, c, d)

    @JvmStatic
    fun interruptedException(tag: String, message: String): InterruptedException {
        // Logs at warning level first; the exception is returned, not thrown, so the caller
        // decides whether to throw it.
        Log.w(tag, message)
        return InterruptedException(message)
    }
}

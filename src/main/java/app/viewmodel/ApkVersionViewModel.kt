/*
 * Requests the latest APK version from the server and publishes each stage of that request as an
 * ApiResponse in apkVersionResult, for an observer to react to.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResultCallback
import app.network.api.ServerResponse
import com.google.gson.JsonElement
import retrofit2.Call

class ApkVersionViewModel : ViewModel() {
    val apkVersionResult = MutableLiveData<ApiResponse>()

    fun fetchLatestApkVersion() {
        // ApiClient.service must be set before this runs, otherwise the !! throws.
        val call: Call<ServerResponse> = ApiClient.service!!.getLatestApkVersion("1", "2")
        // Loading is set before enqueue so observers see it first; each callback then replaces it
        // with its own outcome, using setValue, which LiveData only allows on the main thread.
        apkVersionResult.value = ApiResponse().setLoading()
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() {
                apkVersionResult.value = ApiResponse().setNoInternet()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                apkVersionResult.setValue(
                    ApiResponse().setSuccess(
                        data,
                        message
                    )
                )
            }

            override fun onSessionExpired() {
                apkVersionResult.value = ApiResponse().setSessionExpired()
            }

            override fun onError(message: String) {
                apkVersionResult.value = ApiResponse().setError(message)
            }

        }))
    }
}

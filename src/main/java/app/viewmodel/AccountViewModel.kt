/*
 * Runs account requests and publishes each request's progress as LiveData for the UI to observe.
 * Each request method takes its call from ApiClient.service, sets a loading ApiResponse on its
 * state, then enqueues the call wrapped in ApiResponseCallback. That callback's ResultCallback
 * turns the outcome into a fresh ApiResponse on the same state. Some results go through separate
 * classes such as EarningsCallback and RideStateCallback. Those classes hold this view model and
 * write its public MutableLiveData fields by name.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResultCallback
import com.google.gson.JsonElement
import okhttp3.MultipartBody

class AccountViewModel : ViewModel() {
    fun setOnlineStatus(status: String) {
        // The !! throws a NullPointerException if ApiClient.service is null, before any state is
        // touched; every request method here behaves the same way.
        val call = ApiClient.service!!.updateOnlineStatus(status)
        // Only this state wraps its value in Event, so getContentIfNotHandled returns each status
        // result once and returns null to an observer that receives the held value again.
        onlineStatusState.value = Event(ApiResponse().apply { setLoading() })
        // Each outcome builds a new ApiResponse rather than changing the loading one, so observers
        // get a distinct object per state change.
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onSuccess(data: JsonElement, message: String) {
                onlineStatusState.value = Event(ApiResponse().apply { setSuccess(data, message) })
            }

            override fun onNoInternet() {
                onlineStatusState.value = Event(ApiResponse().apply { setNoInternet() })
            }

            override fun onError(message: String) {
                onlineStatusState.value = Event(ApiResponse().apply { setError(message) })
            }

            override fun onSessionExpired() {
                onlineStatusState.value = Event(ApiResponse().apply { setSessionExpired() })
            }
        }))
    }

    val onlineStatusState = MutableLiveData<Event<ApiResponse>>()
    fun loadUserProfile() {
        val call = ApiClient.service!!.getUserProfile()
        // Setting LiveData.value requires the main thread, so these methods are meant to be called
        // from it; loading is set before enqueue so it precedes what the callback writes.
        profileState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                profileState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                profileState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                profileState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                profileState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    /**
     * Holds the latest result without an Event wrapper, so LiveData hands the last loading,
     * success or error value to any observer that subscribes later.
     */
    val profileState = MutableLiveData<ApiResponse>()
    fun logout() {
        val call = ApiClient.service!!.logout()
        logoutState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                logoutState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                logoutState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                logoutState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                logoutState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    val logoutState = MutableLiveData<ApiResponse>()
    fun signUp(fields: ArrayList<MultipartBody.Part>) {
        // The parts are handed to the service unchanged; building them is left to the caller.
        val call = ApiClient.service!!.signUp(fields)
        signUpState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                signUpState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                signUpState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                signUpState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                signUpState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    val signUpState = MutableLiveData<ApiResponse>()

    /**
     * Sends the edited profile's parts; the result arrives in documentState.
     */
    fun editUserModelProfile(fields: ArrayList<MultipartBody.Part>) {
        val call = ApiClient.service!!.editUserProfile(fields)
        // Only the loading value is set here; the outcome is left to DocumentStateCallback, which
        // receives this view model.
        documentState.value = ApiResponse().apply { setLoading() }
        call.enqueue(ApiResponseCallback(DocumentStateCallback(this)))
    }

    /**
     * Loads the car manufacturers; the list arrives in earningsState.
     */
    fun loadCarManufacturers() {
        val call = ApiClient.service!!.getCarManufacturers()
        earningsState.value = ApiResponse().apply { setLoading() }
        // EarningsCallback writes every outcome to earningsState, the same field loading was set
        // on, so observers of earningsState receive the manufacturer list.
        call.enqueue(ApiResponseCallback(EarningsCallback(this)))
    }
    fun verifyOtp(otp: String) {
        val call = ApiClient.service!!.verifyOTP(otp)
        // The OTP is passed to the service as given, with no check on its length or content here.
        otpState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                otpState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                otpState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                otpState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                otpState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    val otpState = MutableLiveData<ApiResponse>()
    /**
     * forgotPasswordState, rideState, resendOtpState, registrationDataState, earningsState, loginState and
     * changePasswordState are filled by the matching callback classes that receive this view model.
     */
    val tripState = MutableLiveData<ApiResponse>()
    /**
     * Written by RideStateCallback, which sets all four outcomes here; nothing in this class sets
     * its loading value.
     */
    val rideState = MutableLiveData<ApiResponse>()
    val resendOtpState = MutableLiveData<ApiResponse>()
    val registrationDataState = MutableLiveData<ApiResponse>()
    /**
     * Written by loadCarManufacturers; it is separate from EarningsViewModel's field of the same
     * name, since each view model has its own.
     */
    val earningsState = MutableLiveData<ApiResponse>()
    val forgotPasswordState = MutableLiveData<ApiResponse>()
    val loginState = MutableLiveData<ApiResponse>()
    val vehicleState = MutableLiveData<ApiResponse>()
    val documentState = MutableLiveData<ApiResponse>()
    val changePasswordState = MutableLiveData<ApiResponse>()
}

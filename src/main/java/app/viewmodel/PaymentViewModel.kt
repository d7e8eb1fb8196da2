/*
 * Issues the add balance and card list requests and exposes their outcomes through LiveData. Every
 * request follows the same order: get the Retrofit call from ApiClient.service, mark its LiveData
 * as loading, then enqueue it with a ResultCallback that maps no internet, success, session expiry
 * and error to the matching ApiResponse state.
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
import okhttp3.MultipartBody
import retrofit2.Call

/**
 * Each request has its own LiveData, so results of different calls in flight never overwrite each
 * other. removeCardResult alone accepts null.
 */
class PaymentViewModel : ViewModel() {
    val addCardResult = MutableLiveData<ApiResponse>()
    val removeCardResult = MutableLiveData<ApiResponse?>()
    val cardListResult = MutableLiveData<ApiResponse>()
    val paymentMethodResult = MutableLiveData<ApiResponse>()
    val addBalanceResult = MutableLiveData<ApiResponse>()
    val qrCodeResult = MutableLiveData<ApiResponse>()
    /**
     * The multipart parts are passed to the service exactly as given; this method neither inspects
     * nor validates them.
     */
    fun addBalance(fields: ArrayList<MultipartBody.Part>) {
        val call: Call<ServerResponse> = ApiClient.service!!.addBalance(fields)
        // Loading is set synchronously with setValue, so this method must be called on the main
        // thread.
        addBalanceResult.value = ApiResponse().setLoading()
        call.enqueue(ApiResponseCallback(object : ResultCallback {
                override fun onNoInternet() {
                    addBalanceResult.setValue(
                        ApiResponse().setNoInternet()
                    )
                }

                // Success hands both the JSON payload and the server message on to the observer.
                override fun onSuccess(data: JsonElement, message: String) {
                    addBalanceResult.setValue(
                        ApiResponse().setSuccess(
                            data,
                            message
                        )
                    )
                }

                override fun onSessionExpired() {
                    addBalanceResult.value = ApiResponse().setSessionExpired()
                }

                override fun onError(message: String) {
                    addBalanceResult.setValue(
                        ApiResponse().setError(
                            message
                        )
                    )
                }
            }))
    }

    /**
     * Each call first resets cardListResult to loading, replacing any earlier list result.
     */
    fun fetchCardList() {
        val call: Call<ServerResponse> = ApiClient.service!!.getCardList()
        cardListResult.value = ApiResponse().setLoading()
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() {
                cardListResult.value = ApiResponse().setNoInternet()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                cardListResult.value = ApiResponse().setSuccess(data, message)
            }

            override fun onSessionExpired() {
                cardListResult.value = ApiResponse().setSessionExpired()
            }

            override fun onError(message: String) {
                cardListResult.value = ApiResponse().setError(message)
            }
        }))
    }


}

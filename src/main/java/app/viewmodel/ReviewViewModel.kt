/*
 * Submits and fetches reviews, with both calls reporting into the single reviewsState holder. Each
 * method first publishes a loading ApiResponse, then enqueues the Retrofit call wrapped in
 * ApiResponseCallback. Its ResultCallback methods route no-internet, error, session-expired and
 * success outcomes through ArithmeticHelper into reviewsState. Because addReview and loadReviews
 * share the holder, whichever response arrives last determines what observers see.
 */
package app.viewmodel

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResultCallback
import app.network.api.ServerResponse
import app.util.ArithmeticHelper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement
import retrofit2.Call

class ReviewViewModel: ViewModel()
{
    val reviewsState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
    /**
     * The arguments go to addReviews unchanged; nRating stays a String, so no range check happens
     * here.
     */
    fun addReview(nTripId: String, nCaptainId: String, nRating: String, vReview: String)
    {
        // ApiClient.service must be set before this runs, since the !! throws NullPointerException
        // when it is null.
        val call: Call<ServerResponse> = ApiClient.service!!.addReviews (nTripId, nCaptainId, nRating, vReview)

        val loading = ApiResponse()
        loading.setLoading()
        reviewsState.value = loading
        // The anonymous ResultCallback captures reviewsState, so each outcome lands on the same
        // holder the loading state was written to.
        val handle = object : ResultCallback
        {
            override fun onNoInternet() {
                ArithmeticHelper.setNoInternet (reviewsState)
            }

            override fun onError(message: String) {
                ArithmeticHelper.setError (message, reviewsState)
            }

            override fun onSessionExpired() {
                ArithmeticHelper.setSessionExpired (reviewsState)
            }

            override fun onSuccess(data: JsonElement, message: String)
            {
                ArithmeticHelper.update (data, message, reviewsState)
            }
        }
        val responseCallback = ApiResponseCallback( handle)
        call.enqueue(responseCallback)
    }

    fun loadReviews()
    {
        val call: Call<ServerResponse> = ApiClient.service!!.getReviews ()

        val loading = ApiResponse()
        loading.setLoading()
        reviewsState.value = loading
        val handle = object : ResultCallback
        {
            override fun onNoInternet() {
                ArithmeticHelper.setNoInternet (reviewsState)
            }

            override fun onError(message: String) {
                ArithmeticHelper.setError (message, reviewsState)
            }

            override fun onSessionExpired() {
                ArithmeticHelper.setSessionExpired (reviewsState)
            }

            override fun onSuccess(data: JsonElement, message: String)
            {
                ArithmeticHelper.update (data, message, reviewsState)
            }
        }
        // Same wrapping as in addReview; only the endpoint differs.
        val responseCallback  = ApiResponseCallback( handle)
        call.enqueue(responseCallback)
    }

}

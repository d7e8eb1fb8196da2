/*
 * Fetches the FAQ from the server: loadFaq publishes a loading ApiResponse on faqState, then
 * enqueues the call with a FaqStateCallback built around this view model.
 */
package app.viewmodel

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ServerResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import retrofit2.Call

class FaqViewModel: ViewModel()
{
    val faqState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()

    fun loadFaq()
    {
        val call: Call<ServerResponse> = ApiClient.service!!.getFAQ ()

        val loading = ApiResponse()
        loading.setLoading()
        // Assigning value requires the main thread, so loadFaq must be called from it.
        faqState.value = loading
        val handle = FaqStateCallback( this)
        val responseCallback  = ApiResponseCallback( handle)
        call.enqueue(responseCallback)
    }
}

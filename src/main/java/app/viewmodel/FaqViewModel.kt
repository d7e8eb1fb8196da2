package app.viewmodel

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ServerResponse
import app.base.q
import app.base.y
import retrofit2.Call

class FaqViewModel: y()
{
    val faqState: q<ApiResponse> = q<ApiResponse>()

    fun loadFaq()
    {
        // The !! throws if service is null, before any state change.
        val call: Call<ServerResponse> = ApiClient.service!!.getFAQ ()

        // Loading is published before enqueue, so the later result is never overwritten by it.
        val loading = ApiResponse()
        loading.setLoading()
        faqState.j(loading)
        val handle = FaqHandleC( this)
        val responseCallback  = ApiResponseCallback( handle)
        call.enqueue(responseCallback)
    }
}

package app.viewmodel

import app.network.api.ApiResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HelpViewModel: ViewModel()
{
    /**
     * Three independent holders; HelpReviewsCallback, HelpFaqCallback and HelpTicketCallback each
     * write to exactly one of them.
     */
    val faqState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
    val reviewsState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
    val ticketState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
}

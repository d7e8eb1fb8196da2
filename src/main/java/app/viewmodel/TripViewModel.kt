package app.viewmodel

import app.network.api.ApiResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TripViewModel: ViewModel()
{
    /**
     * Fed by SubmitQueryHandler; AccountViewModel.tripState is a different holder.
     */
    val tripState: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
}

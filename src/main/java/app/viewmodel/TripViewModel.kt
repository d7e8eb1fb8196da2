package app.viewmodel

import app.network.api.ApiResponse
import app.base.q
import app.base.y

class TripViewModel: y()
{
    /**
     * Fed by TripHandleA; AccountViewModel.tripState is a different holder.
     */
    val tripState: q<ApiResponse> = q<ApiResponse>()
}

package app.viewmodel

import app.network.api.ApiResponse
import app.base.q
import app.base.y

class HelpViewModel: y()
{
    /**
     * Three independent holders; each HelpHandle class writes to exactly one of them.
     */
    val faqState: q<ApiResponse> = q<ApiResponse>()
    val reviewsState: q<ApiResponse> = q<ApiResponse>()
    val ticketState: q<ApiResponse> = q<ApiResponse>()
}

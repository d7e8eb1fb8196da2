/*
 * Handles the confirm click of a remove-card dialog. It queues the server's removeCard request for
 * the card's id and puts a loading response into the fragment's card view model. The reply is
 * passed to RemoveCardCallback along with that view model. The dialog closes as soon as the
 * request is queued, without waiting for the result.
 */
package app.trip.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ServerResponse
import app.viewmodel.RemoveCardCallback
import com.app.pickapp.driver.models.CardBean
import retrofit2.Call

class RemoveCardClickListener(
    private val fragment: PaymentCardFragment,
    private val card: CardBean,
    private val dialog: AlertDialog
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val viewModel = fragment.cardViewModel
        val vCardToken = card.id
        val call: Call<ServerResponse> = ApiClient.service!!.removeCard(vCardToken)
        // Publish the loading state before the request is sent
        val loading = ApiResponse()
        loading.setLoading()
        viewModel.removeCardResult.value = loading
        val dataHandle = RemoveCardCallback(viewModel)
        call.enqueue(ApiResponseCallback(dataHandle))
        dialog.dismiss()
    }

}

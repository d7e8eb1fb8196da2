/*
 * Handles the two outcomes of an SDK gateway step for adding a card. On success it stores the
 * response value u on the fragment as pendingText. If a device fingerprint is known, it sends the
 * card's last four digits, card type, expiry values, pendingText and fingerprint through
 * ApiClient.service.addCard, and the result reaches the fragment's viewModel through
 * AddCardCallback. Without a fingerprint, and on the error callback b, the flow ends by closing
 * the progress dialog and showing a message.
 */
package app.trip.ui

import android.widget.TextView
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.AddCardCallback
import com.app.pickapp.driver.R

internal class AddCardSdkCallback(private val fragment: AddCardFragment, private val cardNumber: String, private val expiredMonthProvider: String, private val expiredYearProvider: String, private val cardType: String) : d.f.a.c.c.d.a {

    override fun a(sdkGatewayResponse: d.f.a.c.b.a) {
        fragment.pendingText = sdkGatewayResponse.u
        val segmentLength = 1000
        val numberOfSegments = fragment.pendingText.length / segmentLength

        for (i in 0..numberOfSegments) {
            val startIndex = i * segmentLength
            var endIndex = (i + 1) * segmentLength
            if (endIndex > fragment.pendingText.length) {
                endIndex = fragment.pendingText.length
            }
            fragment.pendingText.substring(startIndex, endIndex)
        }
        if (AppInfo.deviceFingerprint.isNotEmpty()) {
            val viewModel = fragment.viewModel
            // Assumes cardNumber has at least four characters: "4111111111111111" gives "1111",
            // while a shorter string throws StringIndexOutOfBoundsException.
            val lastFourDigits = cardNumber.substring(cardNumber.length - 4, cardNumber.length)
            // The !! throws if ApiClient.service has not been set before this callback arrives.
            val call = ApiClient.service!!.addCard(lastFourDigits, cardType, expiredMonthProvider, expiredYearProvider, fragment.pendingText, AppInfo.deviceFingerprint)
            // Publish the loading state before the request is sent
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            // LOADING is set before enqueue, so observers see it before any result delivered
            // through AddCardCallback.
            viewModel.addCardResult.value = loadingResponse
            call.enqueue(ApiResponseCallback(AddCardCallback(viewModel)))
        } else {
            // No request is made on this path, so the progress dialog must be closed here or it
            // would stay on screen.
            fragment.dismissProgressDialog()
            fragment.showSnackbar(fragment.requireView().findViewById<TextView>(R.id.tvaddCard), fragment.getString(R.string.msg_error_deviceFingerPrint),
                MessageType.ERROR)
        }
    }

    /**
     * Failure path: closes the progress dialog and shows sdkError.n() as a toast, and no add-card
     * request is sent.
     */
    override fun b(sdkError: d.f.a.a.c.a) {
        fragment.dismissProgressDialog()
        fragment.showToast(sdkError.n())
    }
}

/*
 * On a granted permission result, reports an SOS for the current trip and then tries to dial the
 * emergency number. It marks the view model's sosLiveData as loading. It then sends the trip id,
 * the number and the last saved location through ApiClient, with SosHandler handling the reply.
 * Only after that does it check CALL_PHONE before starting a direct call.
 */
package app.trip.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppPreferences
import app.viewmodel.SosHandler

class SosCallAction(val fragment: TripDetailFragment, val phoneNumber: String) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            val vm = fragment.getTripViewModel()
            val tripId = fragment.tripId
            val lat = AppPreferences.getLastLocation(fragment.requireView().context).latitude
            val lng = AppPreferences.getLastLocation(fragment.requireView().context).longitude
            
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            // Loading is set before the request is queued, so observers see it before any reply.
            vm.sosLiveData.value = loadingResponse
            val call = ApiClient.service!!.sendSOS(tripId, phoneNumber, lat, lng)
            call.enqueue(ApiResponseCallback(SosHandler(vm)))
            
            val activity = fragment.requireActivity()
            // The call is only placed when CALL_PHONE is already granted
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                // When no app can handle ACTION_CALL, a toast is shown instead of starting an
                // activity that would throw.
                if (callIntent.resolveActivity(activity.packageManager) != null) {
                    ContextCompat.startActivity(activity, callIntent, null)
                } else {
                    Toast.makeText(activity, "No Intent available to handle this action.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

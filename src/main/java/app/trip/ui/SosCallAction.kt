package app.trip.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppPreferences
import app.viewmodel.ApkVersionApiHandler

/**
 * Runs with the call-permission result. A denial does nothing.
 */
class SosCallAction(val fragment: TripDetailFragment, val phoneNumber: String) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            val vm = fragment.getTripViewModel()
            val vm_tripId = fragment.tripId
            val vm_vPhoneNumber = phoneNumber
            val vm_lat = AppPreferences.getLastLocation(fragment.requireView().context).latitude
            val vm_lng = AppPreferences.getLastLocation(fragment.requireView().context).longitude
            
            // The server is told of the SOS before any call is attempted, whether or not the call
            // can then be placed.
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            vm.paymentLiveData.value = loadingResponse
            // Throws if ApiClient.service has not been set.
            val call = ApiClient.service!!.sendSOS(vm_tripId, vm_vPhoneNumber, vm_lat, vm_lng)
            call.enqueue(ApiResponseCallback(ApkVersionApiHandler(vm)))
            
            val activity = fragment.requireActivity()
            val phoneNumberWithCountryCode = phoneNumber
            // The call is only placed when CALL_PHONE is already granted
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == 0) {
                val callIntent = Intent("android.intent.action.CALL", Uri.parse("tel:$phoneNumberWithCountryCode"))
                // With no app to handle ACTION_CALL, starting it would throw
                // ActivityNotFoundException, so a toast is shown instead.
                if (callIntent.resolveActivity(activity.packageManager) != null) {
                    ContextCompat.startActivity(activity, callIntent, null)
                } else {
                    Toast.makeText(activity, "No Intent available to handle this action.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

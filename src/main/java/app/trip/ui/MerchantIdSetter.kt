/*
 * Takes a device fingerprint, removes the response's vMerchantId value from it ignoring case,
 * stores the result in AppInfo, then resets and re-initializes ApiClient.
 */
package app.trip.ui

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.ui.feedback.AppInfo

class MerchantIdSetter(private val response: ApiResponse, private val fragment: HomeFragment) :
    Function1<String, Unit> {
    override fun invoke(deviceFingerprint: String) {
        AppInfo.deviceFingerprint = deviceFingerprint.replace(response.data!!.asJsonObject.get("vMerchantId").asString, "", ignoreCase = true)
        ApiClient.reset()
        ApiClient.initialize(fragment.requireContext())
    }
}

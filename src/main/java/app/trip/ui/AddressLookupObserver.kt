/*
 * Handles the result of an address lookup request for RideFragment. On a successful response, the
 * JSON data is parsed with Gson into an AddressLookUpResponseModel. The first result then fills
 * the first location field and sets the fragment's pickupLatLng. Each status the observer handles
 * also closes the progress dialog.
 */
package app.trip.ui

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

class AddressLookupObserver<T>(private val fragment: RideFragment) : Observer<Any> {

    override fun onChanged(t: Any?) {
        // A null value gives a null response, which falls through to the empty else branch. A
        // value of any other type throws ClassCastException.
        val response = t as ApiResponse?

        when (response?.status) {
            ResponseStatus.SUCCESS -> {
                val responseModel = Gson().fromJson<AddressLookUpResponseModel>(
                    response!!.data,
                    AddressLookupType().type
                )
                // Only the first result is used. A status other than "OK", or an empty results
                // list, leaves the text field and pickupLatLng unchanged.
                if (responseModel.status == "OK" && responseModel.results.isNotEmpty()) {
                    fragment.requireView()
                        .findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst)
                        .setText(responseModel.results.get(0).formattedAddress)
                    fragment.pickupLatLng = LatLng(
                        responseModel.results.get(0).geometry.location.lat,
                        responseModel.results.get(0).geometry.location.lng
                    )
                }
                // Runs whether or not a result was applied, so the dialog never stays open after a
                // success.
                fragment.dismissProgressDialog()
            }

            ResponseStatus.NO_INTERNET -> {
                fragment.dismissProgressDialog()
                fragment.showSnackbar(
                    fragment.requireView(),
                    fragment.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR,
                )
            }

            // ERROR and SESSION_EXPIRED only close the dialog and show no message.
            ResponseStatus.ERROR -> fragment.dismissProgressDialog()
            ResponseStatus.SESSION_EXPIRED -> fragment.dismissProgressDialog()
            else -> {}
        }
    }
}

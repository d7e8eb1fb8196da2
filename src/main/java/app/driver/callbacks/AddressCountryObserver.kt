/*
 * Reacts to an address lookup response delivered through LiveData by preselecting the matching
 * entry in the sign-up screen's country-code spinner. A successful ApiResponse is parsed with Gson
 * into AddressLookUpResponseModel. The country short name is taken from the first result's address
 * components, and its position in AppInfo.countries becomes the spinner index.
 */
package app.driver.callbacks

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SignUpActivityNew
import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.Gson

class AddressCountryObserver<T>(private val activity: SignUpActivityNew) : Observer<T> {

    override fun onChanged(response: T) {
        // A null value returns early, and only the SUCCESS status is acted on below.
        val result = response as ApiResponse? ?: return


        if (result.status == ResponseStatus.SUCCESS) {
            val addressLookUpResponseModel = Gson().fromJson<AddressLookUpResponseModel>(result.data, AddressLookUpResponseTypeToken().type)

            if (addressLookUpResponseModel.status == "OK" && !addressLookUpResponseModel.results.isEmpty()) {
                var userCountryCode = ""
                val addressList = addressLookUpResponseModel.results
                for (addressComponent in addressList[0].address_components) {
                    if (addressComponent.types.contains("country")) {
                        // If several components carry the country type, the last one read wins.
                        userCountryCode = addressComponent.short_name
                    }
                }

                var counter = 0
                // counter is the index in AppInfo.countries and is used directly as the spinner
                // position, so both lists must share one order. For example, a match at the third
                // country selects position 2, and only the first match is applied.
                for (country in AppInfo.countries) {
                    if (country.code == userCountryCode) {
                        val spinnerCountryCode = activity.findViewById<AppCompatSpinner>(R.id.spinnerCountryCode)
                        spinnerCountryCode.setSelection(counter)
                        return
                    }
                    counter++
                }
            }
        }
    }

}

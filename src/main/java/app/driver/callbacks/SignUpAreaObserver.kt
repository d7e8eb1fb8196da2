/*
 * Observes the sign-up area lookup. On success, one response drives three follow-ups: it stores
 * the area id, starts the area's document request, and refills the activity's carModels and
 * carManufacturers lists before giving each spinner a new adapter. The document request posts
 * LOADING to the view model's rideState, and its callback reports into that same view model. Error
 * and no-internet results close the dialog and show a snackbar anchored to the sign-up button.
 */
package app.driver.callbacks

import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import app.viewmodel.RideStateCallback
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SignUpActivityNew
import app.trip.ui.CarManufacturerListType
import com.app.pickapp.driver.models.CarManufacturerModel
import com.google.gson.Gson

/**
 * Handles the area lookup result. On success it sets the area, requests that area's documents, and
 * fills both car spinners.
 */
class SignUpAreaObserver<T>(private val activity: SignUpActivityNew) : Observer<Any?> {
    
    override fun onChanged(t: Any?) {
        // The cast accepts null. A null value then has a null status and falls into the empty else
        // branch, so nothing happens.
        val result = t as ApiResponse?
        val errorType = SnackbarHelper.MessageType.ERROR

        // SESSION_EXPIRED, like a null result, reaches the empty else branch and is ignored here.
        when (result?.status) {
            ResponseStatus.SUCCESS -> {
                // Throws if a SUCCESS response arrives without data; nAreaId must also be present.
                val data = result!!.data!!
                // Set the area ID from the response
                activity.areaId = data.asJsonObject["nAreaId"].asString

                // Fetch documents required based on area
                val viewModel = activity.userAuthViewModel
                // areaId is stored first because the document request below reads it back from the
                // activity.
                val call = ApiClient.service!!
                    .getDocumentListAreaVise(activity.areaId)
                // The loading response is handed over before enqueue, so the loading state always
                // comes before the callback's result.
                val loading = ApiResponse()
                loading.setLoading()
                viewModel.rideState.value = loading
                // The result is reported through a RideStateCallback built on the same view model
                // that has just received LOADING.
                call.enqueue(ApiResponseCallback(RideStateCallback(viewModel)))

                // Populate car models
                activity.carModels.clear()
                // The model list has no placeholder entry, so it can be empty when the response
                // carries no models.
                activity.carModels.addAll(
                    Gson().fromJson(data.asJsonObject.getAsJsonArray("CarModel"), CarListTypeToken().type)
                )
                // A new adapter is set on every success rather than the old one being reused, so
                // the spinner is drawn again from the refilled list.
                val carModelSpinner = activity.findViewById<AppCompatSpinner>(R.id.spinnerCarModel)
                carModelSpinner.adapter = CarSpinnerAdapter(activity, activity.carModels)

                // Populate car manufacturers
                activity.carManufacturers.clear()
                // Placeholder first entry: a real manufacturer is at index 1 or later, and this
                // list is never empty here.
                activity.carManufacturers.add(CarManufacturerModel(activity.getString(R.string.selectCab)))
                activity.carManufacturers.addAll(
                    Gson().fromJson(data.asJsonObject.getAsJsonArray("CarManufacture"), CarManufacturerListType().type)
                )
                val carManufacturerSpinner = activity.findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer)
                // The manufacturer spinner gets CarManufacturerSpinnerAdapter, while the model
                // spinner gets CarSpinnerAdapter, the manufacturer adapter typed for CarModel.
                carManufacturerSpinner.adapter = CarManufacturerSpinnerAdapter(activity, activity.carManufacturers)

                // Enable spinners when data is loaded
                if (activity.carManufacturers.isNotEmpty()) {
                    // This condition always holds after the placeholder is added, so the
                    // manufacturer spinner is enabled on every success, even when no manufacturers
                    // came back.
                    activity.findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).isEnabled = true
                }
                // The model spinner stays in its previous enabled state when no models came back.
                if (activity.carModels.isNotEmpty()) {
                    activity.findViewById<AppCompatSpinner>(R.id.spinnerCarModel).isEnabled = true
                }
            }
            ResponseStatus.ERROR -> {
                // Both failure branches anchor their snackbar to the sign-up button; here the text
                // comes from the response's message.
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById(R.id.btnSignUp), result!!.message, errorType)
            }
            // LOADING only closes the dialog; no message is shown.
            ResponseStatus.LOADING -> activity.dismissAlertDialog()
            ResponseStatus.NO_INTERNET -> {
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById(R.id.btnSignUp), activity.getString(R.string.no_internet), errorType)
            }
            else -> {}
        }
    }
}

/*
 * Reports the outcome of a trip image upload back to the DispatchViewModel that started it. Each
 * of the four result callbacks checks the stored request code and passes the state to
 * ArithmeticHelper with either the primary or the secondary images LiveData. As a result, the
 * outcome reaches the field that uploadTripImages set to loading.
 */
package app.viewmodel

import app.util.ArithmeticHelper
import app.network.api.ResultCallback
import com.google.gson.JsonElement

// Posts image upload results to the primary images LiveData for request code 569,
// otherwise to the secondary images LiveData.
internal class UploadImagesCallback(
    private val requestCode: Int,
    private val viewModel: DispatchViewModel
) : ResultCallback {

    /**
     * The request code is fixed at construction, so every callback from one upload targets the
     * same field.
     */
    override fun onNoInternet() {
        if (requestCode == 569) {
            ArithmeticHelper.postNoInternet(viewModel.primaryImagesLiveData)
        } else {
            ArithmeticHelper.postNoInternet(viewModel.secondaryImagesLiveData)
        }
    }

    override fun onError(error: String) {
        if (requestCode == 569) {
            ArithmeticHelper.postError(error, viewModel.primaryImagesLiveData)
        } else {
            ArithmeticHelper.postError(error, viewModel.secondaryImagesLiveData)
        }
    }

    override fun onSessionExpired() {
        if (requestCode == 569) {
            ArithmeticHelper.postSessionExpired(viewModel.primaryImagesLiveData)
        } else {
            ArithmeticHelper.postSessionExpired(viewModel.secondaryImagesLiveData)
        }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        if (requestCode == 569) {
            ArithmeticHelper.postSuccess(data, message, viewModel.primaryImagesLiveData)
        } else {
            ArithmeticHelper.postSuccess(data, message, viewModel.secondaryImagesLiveData)
        }
    }
}

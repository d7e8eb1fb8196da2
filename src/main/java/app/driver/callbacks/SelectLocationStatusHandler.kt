/*
 * Applies the result of a location lookup on the map location picker. On success the returned text
 * goes into the location field and the map camera's centre becomes the selected point. With no
 * connection an error snackbar shows on that field, and other statuses are ignored.
 */
package app.driver.callbacks

import android.view.View
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SelectLocationActivity
import com.app.pickapp.driver.utils.DelayAutoCompleteTextView
import com.google.android.gms.maps.model.LatLng

class SelectLocationStatusHandler(private val activity: SelectLocationActivity) : (ResponseStatus, String, String) -> (Unit) {

    override fun invoke(apiResponseStatus: ResponseStatus, data: String, errorMsg: String) {

        when (apiResponseStatus) {

            // The adapter is removed before setText and restored after it, so the filled-in text
            // does not open the suggestion dropdown.
            ResponseStatus.SUCCESS -> {
                (activity.findViewById<View>(R.id.edtTxtLocation) as DelayAutoCompleteTextView)
                                        .setAdapter(null)

                                    (activity.findViewById<View>(R.id.edtTxtLocation) as DelayAutoCompleteTextView).apply {
                                        setText(data)
                                    }

                                    (activity.findViewById<View>(R.id.edtTxtLocation) as DelayAutoCompleteTextView)
                                        .setAdapter(
                                            activity.adapter
                                        )

                                    // The selected point comes from the camera target, not from
                                    // the returned data. activity.map must be set here, or the !!
                                    // throws.
                                    activity.selectedLatLng = LatLng(
                                        activity.map?.cameraPosition!!.target.latitude,
                                        activity.map?.cameraPosition!!.target.longitude
                                    )
            }

            ResponseStatus.NO_INTERNET -> {
                activity.showTypedMessage(activity.findViewById<View>(R.id.edtTxtLocation) as DelayAutoCompleteTextView,
                    activity.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR)
            }

            else -> {}
        }

    }
}

/*
 * Checks that the rider was given a rating on the feedback screen. If so, it sends that rating and
 * the trimmed comment through the activity's feedback view model for the trip and rider in
 * tripDetail.
 */
package app.driver.callbacks

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity
import com.app.pickapp.driver.models.TripDetailModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * Click listener of the feedback submit button.
 */
class FeedbackSubmitListener(
    private val activity: TripDetailAfterTripCompletionActivity,
    private val tripDetail: TripDetailModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A rating of 0 means no star was chosen, so a warning snackbar is anchored on the submit
        // button and nothing is sent.
        if (activity.findViewById<ScaleRatingBar>(R.id.ratingBarRider).rating == 0f) {
            activity.showTypedMessage(
                activity.findViewById<LinearLayout>(R.id.viewFeedback)
                    .findViewById<TextView>(R.id.btnSubmitFeedbackForRide),
                activity.getString(R.string.pls_give_ratings),
                SnackbarHelper.MessageType.WARNING
            )
            return
        }

        // The rating is sent as its float text, so 4.5 becomes "4.5". The comment is trimmed, so a
        // whitespace-only comment is sent as empty.
        activity.feedbackViewModel.addReview(
            tripDetail.id,
            tripDetail.nRiderId,
            activity.findViewById<ScaleRatingBar>(R.id.ratingBarRider).rating.toString(),
            activity.findViewById<AppCompatEditText>(R.id.edtRiderFeedback).text.toString().trim()
        )
    }
}

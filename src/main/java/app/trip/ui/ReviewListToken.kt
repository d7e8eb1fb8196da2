package app.trip.ui

import com.app.pickapp.driver.models.ReviewModel
import com.google.gson.reflect.TypeToken

/**
 * This subclass keeps the List<ReviewModel> element type, which RatingReviewsFragment passes to Gson.
 */
class ReviewListToken : TypeToken<List<ReviewModel>>()

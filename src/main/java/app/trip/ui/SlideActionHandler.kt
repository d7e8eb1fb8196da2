/*
 * Handles the end of each slide gesture on the trip detail screen. It finds the action by matching
 * the finished SlideView against the fragment's slide buttons. Start-trip and on-destination go to
 * the trip view model. Cancel opens a reason activity. End-trip fetches a route, then chains a
 * reverse-geocode call into route callbacks. Forward dispatch first checks pickup and fare and may
 * ask for confirmation when no destination is set. With no network, the slide is reset and a
 * warning is shown.
 */
package app.trip.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.JsonResponseCallback
import app.ui.feedback.AppPreferences
import app.ui.feedback.NetworkMonitor
import app.base.driver.ui.feedback.callbacks.SlideChangeListener
import app.ui.feedback.SnackbarHelper
import app.viewmodel.Event
import app.viewmodel.ForwardDispatchHandler
import com.app.pickapp.driver.CancelTripReasonActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.app.pickapp.driver.utils.slideView.SlideView
import kotlin.jvm.internal.Ref

/**
 * Holds no state of its own, so every value is read from the fragment at the moment the slide
 * completes.
 */
class SlideActionHandler(private val fragment: TripDetailFragment) : SlideChangeListener {
  override fun onSlideComplete(slideView: SlideView) {
    // Fails early when the fragment is no longer attached
    fragment.requireContext()
    // Every action needs the network. The offline branch below resets the slider so the driver can
    // retry.
    if (NetworkMonitor.isNetworkConnected(fragment.requireContext())) {
      // Matching is by reference against views looked up by id. The first match wins, and a slider
      // that matches none does nothing.
      when {
        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToStartTrip) -> {
          val viewModel = fragment.getTripViewModel()
          val tripId = fragment.tripId
          val passengerCount = fragment.passengerCount
          val passengerCountEnabled = fragment.passengerCountEnabled
          // The passenger count is sent only when the fragment has that feature enabled. Both
          // calls send status "1".
          val call = if (passengerCountEnabled) {
            ApiClient.service!!.updateTripStatus(tripId, "1", nPassengerNumber = passengerCount.toString())
          } else {
            ApiClient.service!!.updateTripStatus(tripId, "1")
          }
          // A loading event is posted before the call is enqueued, so observers see progress
          // before any response can arrive.
          val loadingResponse = ApiResponse()
          loadingResponse.setLoading()
          viewModel.forwardDispatchLiveData.value = Event(loadingResponse)
          call.enqueue(ApiResponseCallback(ForwardDispatchHandler(viewModel)))
        }
        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToCancelTrip)
          ||
        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToCancelStartedTrip) -> {
          // The reason screen gets the trip id and "1" when this trip equals lastTripId, otherwise
          // "0". The result comes back under request code 349.
          fragment.startActivityForResult(
            Intent(
              fragment.requireContext(),
              CancelTripReasonActivity::class.java
            ).putExtra(
              "KEY_TRIP_ID", fragment.tripId
            ).putExtra(
              "isLastTrip",
              if (fragment.tripId == fragment.lastTripId) "1" else "0"
            ),
            349, null
          )
        }
        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToEndTrip) -> {
          // The directions run from the trip source to the last stored location. This throws if
          // sourceLatLng is null.
          val url: String = fragment.buildDirectionsUrl(
            fragment.sourceLatLng!!.latitude, fragment.sourceLatLng!!.longitude,
            AppPreferences.getLastLocation(fragment.requireContext()).latitude, AppPreferences.getLastLocation(fragment.requireContext()).longitude
          )
          // When the route comes back null, nothing further happens and this slider is not reset.
          fragment.fetchRoute(url) { route ->
            val directionDistanceModel = Ref.ObjectRef<DirectionDistanceModel_FlightMap?>()
            directionDistanceModel.element = route
            if (route != null) {
              // Builds a reverse lookup at the last stored location from the FlightMapURL resource
              // plus a query with lat, lng and zoom 18.
              val call =
                ApiClient.service!!.getTripDurationAndDistance(
                  fragment.getString(R.string.FlightMapURL) + "api/search_reverse?fm_token=YOUR_FLIGHTMAP_TOKEN&lat=${AppPreferences.getLastLocation(fragment.requireContext()).latitude}&lng=${AppPreferences.getLastLocation(fragment.requireContext()).longitude}&zoom=18"
                )
              // The response flows from JsonResponseCallback to RouteAddressCallback and then to
              // RouteDistanceCallback, which gets the route holder and this handler.
              call.enqueue(
                JsonResponseCallback(
                  RouteAddressCallback(
                    fragment,
                    RouteDistanceCallback(fragment, directionDistanceModel, this), false
                  )
                )
              )
            }
            Unit
          }
        }
        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToOnDestination) -> {
          // Multi-dispatch types "9", "10" and "11" are marked against parentTripId. Any other type uses the
          // trip's own nTripId.
          if (fragment.ongoingTrip?.nTripType == "9" || fragment.ongoingTrip?.nTripType == "10" || fragment.ongoingTrip?.nTripType == "11") {
            fragment.getTripViewModel().markDriverOnDestination(fragment.parentTripId)
          } else {
            // Unlike the safe calls above, this throws if ongoingTrip is null.
            fragment.getTripViewModel().markDriverOnDestination(fragment.ongoingTrip!!.nTripId)
          }
        }

        slideView == fragment.view?.findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch) -> {
          var isReadyToProceed = true
          // Only the first failing check is reported, so a missing pickup hides a missing fare
          // model.
          when {

            fragment.pickupLatLng == null -> {
              fragment.showSnackbar(
                fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst),
                fragment.getString(R.string.select_source_location), SnackbarHelper.MessageType.WARNING
              )
              isReadyToProceed = false
            }

            fragment.fareModel == null -> {
              fragment.showSnackbar(
                fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst),
                fragment.getString(R.string.try_again), SnackbarHelper.MessageType.WARNING
              )
              isReadyToProceed = false
            }
          }
          // A refused slide goes back, so the driver can slide again once the warning is met.
          if (!isReadyToProceed) slideView.reset()

          if (isReadyToProceed) {
            // With no drop point, the driver must confirm starting without a destination.
            // Otherwise dispatch is requested straight away.
            if (fragment.dropLatLng == null) {
              val dialogBoxView = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.dialog_confirmation_without_title, null)
              val builder = AlertDialog.Builder(fragment.requireContext()).create()
              builder.setView(dialogBoxView)
              (dialogBoxView.findViewById<View>(R.id.txtDialogMessage) as TextView).text =
                fragment.getString(R.string.start_without_destination)
              (dialogBoxView.findViewById<View>(R.id.btnPositive) as TextView).text =
                fragment.getString(R.string.ok)

              builder.setCancelable(false)
              builder.show()
              // The window background is made transparent after show, so the custom layout's own
              // background shows through.
              builder.window?.run { setBackgroundDrawable(ColorDrawable(0)) }

              val cancel = dialogBoxView.findViewById<TextView>(R.id.btnNegative)
              // Cancelling looks the slider up again by id and resets it. It does nothing if the
              // fragment view is gone.
              cancel.setOnClickListener {
                builder.dismiss()
                fragment.view
                  ?.findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch)?.reset()
              }

              val confirm = dialogBoxView.findViewById<TextView>(R.id.btnPositive)
              confirm.setOnClickListener {
                builder.dismiss()
                // The dialog can outlive the fragment's view, and requireView below would throw
                // then.
                if (fragment.view == null) return@setOnClickListener
                val defaultIndex = TripDetailFragment.DEFAULT_INDEX
                // Text fields are trimmed. toLatLong is null on this path, and fareModel was
                // checked non-null before the dialog opened.
                fragment.getTripViewModel().requestForwardDispatch(
                  sAddress = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst)
                    .text.toString().trim(),
                  destination = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationSecond)
                    .text.toString().trim(),
                  fromLatlong = fragment.pickupLatLng!!,
                  toLatLong = fragment.dropLatLng,
                  direction = fragment.route,
                  detailTripFareModel = fragment.fareModel!!,
                  baseAmount = fragment.estimatedFare.toString(),
                  riderName = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtRiderName)
                    .text.toString().trim(),
                  passengerCount = fragment.passengerCount, systemSurgeValueAmount = fragment.fixedFareAmount
                )
              }
              builder.show()
            } else {
              // Same request as the confirm path, but dropLatLng is known here to be non-null.
              fragment.getTripViewModel().requestForwardDispatch(
                sAddress = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst)
                  .text.toString().trim(),
                destination = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationSecond)
                  .text.toString().trim(),
                fromLatlong = fragment.pickupLatLng!!,
                toLatLong = fragment.dropLatLng,
                direction = fragment.route,
                detailTripFareModel = fragment.fareModel!!,
                baseAmount = fragment.estimatedFare.toString(),
                riderName = fragment.requireView().findViewById<AppCompatEditText>(R.id.edtRiderName)
                  .text.toString().trim(),
                passengerCount = fragment.passengerCount, systemSurgeValueAmount = fragment.fixedFareAmount
              )
            }
          }
        }
      }
    } else {
      // The slider goes back first, so the driver can slide again once connected.
      slideView.reset()
      fragment.showSnackbar(
        fragment.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
        fragment.getString(R.string.no_internet),
        SnackbarHelper.MessageType.WARNING)
    }
  }

  /**
   * Start and progress events need no handling. Only completion triggers actions.
   */
  override fun onSlideStart() {
  }

  override fun onProgress(progress: Int) {
  }
}

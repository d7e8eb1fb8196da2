/*
 * Turns one-shot events carrying an ApiResponse about the driver's ongoing trip into UI and state
 * changes on a TripDetailFragment. A loading status shows a wait dialog. A success status parses
 * the response data with Gson into an OngoingTripModel, builds one step indicator per sub-trip for
 * multi-dispatch trips, picks the trip to display, binds its contact and location info, and asks
 * the fragment for a route whose points replace the fragment's positions list. Session expiry logs
 * out, while errors and lost connectivity reset both slide-to-start buttons and show a snackbar.
 * Every branch reads or writes state on the fragment through requireView or its activity, so an
 * event must only arrive while the fragment has a view and a MainActivity host.
 */
package app.trip.ui

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import app.util.ArithmeticHelper
import app.viewmodel.Event
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.OngoingTripModel
import com.app.pickapp.driver.utils.slideView.SlideView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The type parameter is never checked. onChanged casts whatever it receives to
 * Event<ApiResponse?>, so this observer works only on a source that emits such events.
 */
class OngoingTripObserver<T>(@JvmField val fragment: TripDetailFragment) : Observer<T> {
    override fun onChanged(event: T) {
        // Generic erasure makes this cast unchecked. A wrong payload surfaces only when the
        // content is used.
        val message = event as Event<ApiResponse?>
        // The event's content is consumed once and reused for every branch below
        val response = message.getContentIfNotHandled() ?: return
        when (response.status) {
            ResponseStatus.LOADING -> {
                // Every other handled branch calls dismissProgressDialog before doing anything
                // else.
                fragment.showMessageDialog(fragment.getString(R.string.pls_wait), false)
            }
            ResponseStatus.SUCCESS -> {
                fragment.dismissProgressDialog()
                (fragment.activity as MainActivity).isOngoingTrip = true
                fragment.forwardDispatchActive = false
                fragment.tripActive = true

                // Current and previous positions are both seeded from the same call. The route
                // callback may later overwrite previousLatLng.
                fragment.currentLatLng = ArithmeticHelper.fromRequiredContext(fragment, "requireContext()")
                fragment.previousLatLng = ArithmeticHelper.fromRequiredContext(fragment, "requireContext()")
                var currentTripData: OngoingTripModel? = null
                // This parse is used only by the multi-dispatch branch. The single-trip branch
                // parses the same data again into a separate instance.
                val res = Gson().fromJson<OngoingTripModel>(
                        response.data,
                        object : TypeToken<OngoingTripModel>() {}.type
                )
                // Multi-dispatch trips show one step indicator per sub-trip
                if (res.nTripType == "9" || res.nTripType == "10" || res.nTripType == "11") {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.multiDispatchTripView).visibility = VISIBLE
                    val viewLineSeparatorParam = fragment.requireView().findViewById<View>(R.id.viewLineSeparator).layoutParams as RelativeLayout.LayoutParams
                    viewLineSeparatorParam.width = MATCH_PARENT
                    val displayMetrics = DisplayMetrics()
                    fragment.requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
                    // The margin is half of one step cell, since each weighted cell is widthPixels
                    // / n wide. For example, 1080 px with 3 sub-trips gives 180 px on each side.
                    // An empty subTrips list makes this integer division throw.
                    viewLineSeparatorParam.marginStart = displayMetrics.widthPixels / (res.subTrips.size * 2)
                    viewLineSeparatorParam.marginEnd = viewLineSeparatorParam.marginStart
                    fragment.requireView().findViewById<View>(R.id.viewLineSeparator).layoutParams = viewLineSeparatorParam
                    // Previous indicators are cleared so that a repeated success event does not
                    // append duplicates.
                    fragment.requireView().findViewById<LinearLayout>(R.id.containerMultiDispatchSteps).removeAllViews()
                    fragment.parentTripId = res.nTripId
                    for (subTripItem in res.subTrips.withIndex()) {
                        // The view is inflated without a parent, so its layout params are assigned
                        // explicitly further down.
                        val ll = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.raw_item_multi_dispatch_step, null)
                        ll.findViewById<TextView>(R.id.multiDispatchTripNumber).text = "${subTripItem.index + 1}"
                        // Status "2" marks the step selected. Status "3" is also selected and gets
                        // a red number background. Other statuses are left unselected.
                        ll.isSelected = subTripItem.value.nTripStatus == "2"
                        if (subTripItem.value.nTripStatus == "3") {
                            ll.isSelected = true
                            ll.findViewById<TextView>(R.id.multiDispatchTripNumber).background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.bg_trip_count_red)
                        }
                        // Shrink the step indicators so that more than five still fit on screen
                        if (res.subTrips.size > 5) {
                            val displayMetrics = DisplayMetrics()
                            fragment.requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
                            // The width is converted from pixels to dp by dividing by densityDpi /
                            // 160. For example, 1080 px at 480 dpi gives 360 dp.
                            val width: Int = (displayMetrics.widthPixels / (fragment.requireActivity().resources.displayMetrics.densityDpi / 160f)).toInt()
                            // The available dp (minus 20) is split per sub-trip, 8 dp is
                            // subtracted, and the result is converted back to pixels. For example,
                            // 360 dp with 8 sub-trips gives 340 / 8 = 42 by integer division,
                            // minus 8 gives 34 dp, which is 102 px at a factor of 3.
                            val correctedSize = (((width - 20).div(res.subTrips.size)) - 8).times(fragment.requireContext().resources.displayMetrics.densityDpi / 160f).toInt()
                            ll.findViewById<TextView>(R.id.multiDispatchTripNumber).layoutParams = RelativeLayout.LayoutParams(correctedSize, correctedSize)
                            ll.findViewById<TextView>(R.id.multiDispatchTripNumber).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                        }
                        // A weight of 1 gives every step an equal share of the container width.
                        ll.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                            weight = 1f
                        }
                        fragment.requireView().findViewById<LinearLayout>(R.id.containerMultiDispatchSteps).addView(ll)
                        // lastTripId holds the final sub-trip's id, while parentTripId holds the
                        // outer trip's id.
                        if (subTripItem.index == res.subTrips.lastIndex) {
                            fragment.lastTripId = subTripItem.value.nTripId
                        }
                    }
                    // The trip to display is the first sub-trip with status "0" or "1". If there
                    // is none, the result is null and all binding below is skipped.
                    currentTripData = res.subTrips.firstOrNull { it.nTripStatus == "0" || it.nTripStatus == "1" }
                } else {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.multiDispatchTripView).visibility = GONE
                    currentTripData = Gson().fromJson<OngoingTripModel>(
                            response.data,
                            object : TypeToken<OngoingTripModel>() {}.type
                    )
                }
                currentTripData?.let {
                    // An empty trip id also skips all binding, including expanding the bottom
                    // sheet.
                    if (it.nTripId.isNotEmpty()) {
                        fragment.tripCodeTitle = "#${it.vTripCode}"
                        (fragment.activity as MainActivity).findViewById<Toolbar>(R.id.toolbar).title = fragment.tripCodeTitle
                        fragment.tripId = it.nTripId
                        (fragment.activity as MainActivity).setMenuNavigationIcon()
                        // Only status "1" changes the menu, showing SOS and hiding cancel. Any
                        // other status leaves both icons as they were.
                        if (it.nTripStatus == "1") {
                            (fragment.activity as MainActivity).findViewById<ImageView>(R.id.menuSos).visibility = VISIBLE
                            (fragment.activity as MainActivity).findViewById<ImageView>(R.id.menuCancelTrip).visibility = GONE
                        }
                        fragment.sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble())
                        // A route is requested only when both destination coordinates are present.
                        // Otherwise only the source is passed on to bindEndTripInfo.
                        if (it.dDestinationLat.isNotEmpty() && it.dDestinationLng.isNotEmpty()) {
                            fragment.destinationLatLng = LatLng(
                                    it.dDestinationLat.toDouble(),
                                    it.dDestinationLng.toDouble()
                            )
                            // Trip types "5" through "11" show the drop-off person's name and
                            // number. Every other type shows the rider's name and mobile number.
                            // In both cases the image comes from vRiderImage, and the tripStatus
                            // argument receives vSOSNumber.
                            if (it.nTripType == "5" || it.nTripType == "6" || it.nTripType == "7" || it.nTripType == "8" || it.nTripType == "9" || it.nTripType == "10" || it.nTripType == "11") {
                                fragment.bindEndTripInfo(
                                        name = it.vDropoffPersonName,
                                        image = it.vRiderImage,
                                        no = it.vDropoffPersonNo,
                                        estimateText = it.nEstimateTime,
                                        sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble()),
                                        destinationLatLng = LatLng(it.dDestinationLat.toDouble(), it.dDestinationLng.toDouble()),
                                        tripStatus = it.vSOSNumber,
                                        tripType = it.nTripType
                                )
                            } else {
                                fragment.bindEndTripInfo(
                                        name = it.vRiderName,
                                        image = it.vRiderImage,
                                        no = it.vMobileNo,
                                        estimateText = it.nEstimateTime,
                                        sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble()),
                                        destinationLatLng = LatLng(
                                                it.dDestinationLat.toDouble(),
                                                it.dDestinationLng.toDouble()
                                        ),
                                        tripStatus = it.vSOSNumber,
                                        tripType = it.nTripType
                                )
                            }
                            // The callback runs with the fetched route. It sets the marker
                            // positions and then replaces the fragment's positions list with every
                            // frame point of the route. If positions is null, the points are not
                            // stored.
                            fragment.fetchRoute(directionUrl = fragment.buildDirectionsUrl(
                                    sourceLat = it.dSourceLat.toDouble(),
                                    sourceLng = it.dSourceLng.toDouble(),
                                    destinationLat = it.dDestinationLat.toDouble(),
                                    destinationLng = it.dDestinationLng.toDouble()
                            ), callback = { route ->
                                if (it.nTripStatus == "0") {
                                    // For status "0", the source marker snaps to the route's first
                                    // frame point. This indexing throws if the route has no
                                    // points.
                                    fragment.sourceMarkerLatLng = route.framePoints()[0].latLng
                                    fragment.sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble())
                                } else {
                                    fragment.sourceMarkerLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble())
                                    // For any other status, the marker stays on the raw source
                                    // coordinates, and previousLatLng is moved there too,
                                    // replacing the value seeded above.
                                    fragment.previousLatLng = fragment.sourceMarkerLatLng
                                }
                                fragment.positions?.clear()
                                route.framePoints().let { framePoints ->
                                    framePoints.forEach { point ->
                                        fragment.positions?.add(point.latLng)
                                    }
                                }
                            })
                        } else if (it.nTripType == "5" || it.nTripType == "6" || it.nTripType == "7" || it.nTripType == "8" || it.nTripType == "9" || it.nTripType == "10" || it.nTripType == "11") {
                            fragment.bindEndTripInfo(
                                    name = it.vDropoffPersonName,
                                    image = it.vRiderImage,
                                    no = it.vDropoffPersonNo,
                                    estimateText = it.nEstimateTime,
                                    sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble()),
                                    destinationLatLng = null,
                                    tripStatus = it.vSOSNumber,
                                    tripType = it.nTripType
                            )
                        } else {
                            fragment.bindEndTripInfo(
                                    name = it.vRiderName,
                                    image = it.vRiderImage,
                                    no = it.vMobileNo,
                                    estimateText = it.nEstimateTime,
                                    sourceLatLng = LatLng(it.dSourceLat.toDouble(), it.dSourceLng.toDouble()),
                                    destinationLatLng = null,
                                    tripStatus = it.vSOSNumber,
                                    tripType = it.nTripType
                            )
                        }
                        // The bottom sheet expands only after a trip has been bound. If the
                        // behavior is null, nothing happens.
                        fragment.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
            ResponseStatus.SESSION_EXPIRED -> {
                fragment.dismissProgressDialog()
                // The wait dialog is dismissed before logout so that it does not outlive the
                // session.
                fragment.logout()
            }
            ResponseStatus.ERROR -> {
                fragment.dismissProgressDialog()
                // Both slide buttons are reset so the driver can slide again to retry. A missing
                // button is skipped through the safe call.
                fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTrip)?.reset()
                fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch)?.reset()
                // The server's error message is shown, anchored on the fragment's root view.
                fragment.showSnackbar(fragment.requireView(), response.message, SnackbarHelper.MessageType.ERROR)
            }
            ResponseStatus.NO_INTERNET -> {
                fragment.dismissProgressDialog()
                fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTrip)?.reset()
                fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch)?.reset()
                // Unlike the error branch, this snackbar shows a fixed no-internet string and is
                // anchored on the start-trip slide button rather than the root view.
                fragment.showSnackbar(fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTrip),
                        fragment.getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
            }
            else -> {}
        }
    }
}

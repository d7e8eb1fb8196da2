package app.trip.ui

import android.os.Handler
import android.os.SystemClock
import android.view.animation.Interpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * A custom Runnable that repeats post to a [handler] every 16 millis
 * until the marker has reached the specified coordinates [to]. Updates the marker's position each
 * time the runnable is executed.
 */
internal class MarkerAnimator(
    private val begin: Long,
    private var fraction: Float,
    private val interpolator: Interpolator,
    private val from: LatLng,
    private val to: LatLng,
    private val marker: Marker,
    private val handler: Handler,
    private val flag: Boolean
) : Runnable {
    /**
     * Holds the time elapsed since begin, in milliseconds.
     */
    private var startTime = 0L

    override fun run() {
        startTime = SystemClock.uptimeMillis() - begin
        // SPEED is the full duration in ms: after 1000 ms the fraction is 0.5, and the marker is
        // halfway.
        // A late last tick is held at 1, so the marker stops on the destination.
        fraction = (startTime / SPEED).coerceAtMost(1f)
        val t = interpolator.getInterpolation(fraction)

        // Interpolation between the start and end positions, along the interpolator's curve
        val lng = t * to.longitude + (1 - t) * from.longitude
        val lat = t * to.latitude + (1 - t) * from.latitude
        val pos = LatLng(lat, lng)
        //Update the position of the marker each tick
        marker.position = pos
        if (fraction < 1) {
            //If we are not in the last step, continue moving the marker
            handler.postDelayed(this, 16L)
        } else {
            // Runs once, on the tick where the fraction reaches 1.
            marker.isVisible = true
        }
    }

    companion object {
        const val SPEED = 2000f
    }
}

/*
 * Animates one step of a marker's rotation and reposts itself until the animation finishes. Each
 * run turns the time since startTime into a fraction of 500 ms, then passes it through the
 * interpolator. The interpolated value blends startRotation into deltaRotation and is applied to
 * the marker. fragment.isRotating stays true until the interpolation reaches 1.
 */
package app.trip.ui

import android.os.Handler
import android.os.SystemClock
import android.view.animation.Interpolator
import com.google.android.gms.maps.model.Marker
import kotlin.jvm.internal.Ref

class RotateAnimationRunnable(
    private val fragment: RideFragment, private val startTime: Long, private val interpolator: Interpolator,
    duration: Long, private val deltaRotation: Float, private val startRotation: Float,
    private val marker: Marker?, private val handler: Handler,
    private val rotateRunnable: Ref.ObjectRef<Runnable>
) : Runnable {
    override fun run() {
        fragment.isRotating = true
        // The fixed 500 ms span sets the pace. For example, 250 ms after startTime gives t = 0.5.
        val t = (SystemClock.uptimeMillis() - startTime) / 500f
        val interpolation = interpolator.getInterpolation(t)
        // deltaRotation acts as the end angle. With interpolation 0.5, deltaRotation 90 and
        // startRotation 0, the result is 45.
        val nextRotation = interpolation * this.deltaRotation + (1 - interpolation) * startRotation
        if (-nextRotation > 180f) {
            marker!!.setRotation(nextRotation / 2)
        } else {
            marker!!.setRotation(nextRotation)
        }
        if (interpolation < 1.0) {
            // Posts whatever runnable the shared reference holds, every 16 ms, giving about 60
            // frames per second.
            handler.postDelayed(rotateRunnable.element, 16)
        } else {
            fragment.isRotating = false
        }
    }

}

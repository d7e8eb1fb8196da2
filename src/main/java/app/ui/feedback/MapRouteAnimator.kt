/*
 * Draws a route on a GoogleMap as two polylines and animates a highlight along it. A grey back
 * polyline holds every point. A front polyline in colorPrimary, drawn above it with zIndex 5,
 * starts empty and gets a growing prefix of the back polyline's points on each animation frame.
 * The animation starts one second after the call and then loops every two seconds with no end, and
 * the method returns the back polyline.
 */
package app.ui.feedback

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.view.animation.LinearInterpolator
import com.app.pickapp.driver.R
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.ButtCap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

object MapRouteAnimator {
    fun drawAnimatedPolyline(context: Context, googleMap: GoogleMap, latLngList: List<LatLng?>): Polyline {
        val backPolylineOptions = PolylineOptions().color(Color.GRAY).width(12f)

        backPolylineOptions.startCap(ButtCap())
        backPolylineOptions.endCap(ButtCap())

        Preconditions.checkNotNull(latLngList, "points must not be null.")
        for (latLng in latLngList) {
            backPolylineOptions.points.add(latLng)
        }
        val backPolyline = googleMap.addPolyline(backPolylineOptions)

        val frontPolylineOptions = PolylineOptions()
            .width(12f)
        // getColor(id, theme) exists only from API 23, so older devices use the one-argument form.
        frontPolylineOptions.color(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(
                R.color.colorPrimary,
                null
            )
            else context.resources.getColor(R.color.colorPrimary)
        )

        frontPolylineOptions.startCap(ButtCap())
        frontPolylineOptions.endCap(ButtCap())
        frontPolylineOptions.zIndex(5f)

        val frontPolyline = googleMap.addPolyline(frontPolylineOptions)

        // The animated value is the percentage of the route shown, and LinearInterpolator makes
        // the highlight advance evenly over the two seconds.
        val valueAnimator = ValueAnimator.ofInt(0, 100)
        valueAnimator.duration = 2000
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.repeatMode = ValueAnimator.RESTART
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener {
            val points = backPolyline.points
            val percentValue = it.animatedValue as Int
            val size = points.size
            // The prefix length is that percentage of the point count, truncated. With 40 points
            // and a value of 25, endIndex is 10, so points 0 to 9 are shown; at 100 the whole
            // route is shown.
            val endIndex = (percentValue / 100.0f * size).toInt()
            val p = points.subList(0, endIndex)
            frontPolyline.points = p
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                valueAnimator.cancel()
            }
        })
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, such as the main thread.
        Handler().postDelayed({ valueAnimator.start() }, 1000)
        return backPolyline
    }
}

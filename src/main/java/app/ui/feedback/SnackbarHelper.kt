/*
 * Builds styled Material snack bars for error, success, warning and action messages. The three
 * status methods share one order: make the snack bar on the given view, colour its background, set
 * black text, then hand it to setOnTop before showing it, so it appears under the action bar
 * rather than at the bottom. showAction instead stays up indefinitely with a black background,
 * white text and a green button, and it does not call setOnTop.
 */
package app.ui.feedback

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

/**
 * A utility for displaying consistent snack bar messages
 */
object SnackbarHelper {
    /**
     * Shows an error snack bar at the top of the screen
     */
    fun showError(context: AppCompatActivity, view: View, message: String) {
        // Errors use the long duration, while success and warning messages use the short one.
        val snackBar = Snackbar.make(
            view, message, Snackbar.LENGTH_LONG
        )

        val snackView = snackBar.view
        snackView.setBackgroundColor(ContextCompat.getColor(context, R.color.error))
        val textView: TextView = snackView.findViewById(com.app.pickapp.driver.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.black))
        setOnTop(context, snackBar)

        snackBar.show()
    }

    /**
     * Shows a success snack bar at the top of the screen
     */
    fun showSuccess(context: AppCompatActivity, view: View, message: String) {
        val snackBar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        val snackView = snackBar.view
        snackView.setBackgroundColor(ContextCompat.getColor(context, R.color.success))
        val textView: TextView = snackView.findViewById(com.app.pickapp.driver.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.black))
        setOnTop(context, snackBar)
        snackBar.show()

    }

    /**
     * Shows a warning snack bar at the top of the screen
     */
    fun showWarning(context: AppCompatActivity, view: View, message: String) {
        val snackBar = Snackbar.make(
            view, message, Snackbar.LENGTH_SHORT
        )
        val snackView = snackBar.view
        snackView.setBackgroundColor(ContextCompat.getColor(context, R.color.warning))
        val textView: TextView = snackView.findViewById(com.app.pickapp.driver.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.black))
        setOnTop(context, snackBar)
        snackBar.show()
    }

    /**
     * Shows an indefinite snack bar with an action button
     */
    fun showAction(
        context: Context,
        view: View,
        message: String,
        buttonText: String,
        callback: View.OnClickListener
    ) {
        // LENGTH_INDEFINITE keeps the message visible until the action button is tapped or the
        // snack bar is dismissed elsewhere.
        val snackBar = Snackbar.make(
            view,
            message,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(
            buttonText,
            callback
        )

        val snackBarView = snackBar.view
        // The button colour is reached through the first child of the snack bar view, cast to
        // SnackbarContentLayout, whose actionView is the button.
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
        ((snackBarView as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.GREEN)
        val textView: TextView = snackBarView.findViewById(com.app.pickapp.driver.R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        snackBar.show()
    }

    /*
      * To set snack bar on top of the screen
      * */
    fun setOnTop(activity: AppCompatActivity, snackbar: Snackbar) {
        // The cast succeeds only when the snack bar view's layout params are
        // FrameLayout.LayoutParams; gravity TOP then moves it to the top edge of its parent.
        try {
            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.TOP
            if (activity.supportActionBar != null) {
                val tv = TypedValue()
                // When an action bar exists, the theme's actionBarSize is converted to pixels and
                // used as the top margin, e.g. 56dp at density 2.0 gives 112 px, so the message
                // sits just below the bar.
                if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, activity.resources.displayMetrics
                    )
                    params.topMargin = actionBarHeight
                }
            }
            // Reassigning the params makes the view apply the new gravity and margin.
            snackbar.view.layoutParams = params
            // A fade is used because the view no longer sits at its default bottom position.
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            // After a failed cast, new FrameLayout params are built from the current ones with TOP
            // gravity; this path adds no action bar margin.
            val params = FrameLayout.LayoutParams(snackbar.view.layoutParams)
            params.gravity = Gravity.TOP
            snackbar.view.layoutParams = params
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE)
        } catch (ex: Exception) {
            // Any other failure is only logged, and the snack bar keeps its default position.
            ex.printStackTrace()
        }
    }

    /**
     * Defines the message type.
     */
    enum class MessageType {

        SUCCESS,
        WARNING,
        ERROR
    }
}

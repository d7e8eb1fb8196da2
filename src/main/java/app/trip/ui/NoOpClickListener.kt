package app.trip.ui

import android.view.View

/** Click listener that does nothing. */
object NoOpClickListener : View.OnClickListener {
    /**
     * For places where a listener is required but clicks should be ignored.
     * Ignores every click, including one with a null view.
     */
    override fun onClick(v: View?) {
        /*no-op*/
    }
}

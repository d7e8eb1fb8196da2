package app.driver.callbacks

import android.view.View

/**
 * Stateless listener that accepts a click and does nothing, so one shared instance is enough.
 */
object NoOpClickListener2 : View.OnClickListener {
    override fun onClick(v: View) {}
}

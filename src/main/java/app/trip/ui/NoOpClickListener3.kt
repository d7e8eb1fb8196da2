package app.trip.ui

import android.view.View

/**
 * One shared listener that ignores every click.
 */
object NoOpClickListener3 : View.OnClickListener {
    override fun onClick(v: View) {}
}

/*
 * Click listener that forwards each click to TripDetailFragment.showWhatsAppCallDialog with its
 * fragment and stored tag.
 */
package app.trip.ui

import android.view.View

internal class RetryClickListener constructor(private val fragment: TripDetailFragment, private val tag:String) : View.OnClickListener {
    override fun onClick(view: View) {
        TripDetailFragment.showWhatsAppCallDialog(fragment, tag)
    }
}

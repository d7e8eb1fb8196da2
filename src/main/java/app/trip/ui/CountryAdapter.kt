/*
 * Shows Country items from an array in a spinner dropdown; getView empties the closed spinner's
 * display with zero text size and a transparent color, so the chosen value has to be shown by
 * other views.
 */
package app.trip.ui

import android.graphics.Color
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.app.pickapp.driver.models.Country

class CountryAdapter(
    context: Context,
    items: Array<Country>
) : ArrayAdapter<Country>(context, android.R.layout.simple_spinner_dropdown_item, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getView(position, convertView, parent) as TextView
        view.setTextSize(0.0f)
        view.setTextColor(Color.TRANSPARENT)
        return view
    }

}

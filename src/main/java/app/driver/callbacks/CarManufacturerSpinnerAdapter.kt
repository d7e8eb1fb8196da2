package app.driver.callbacks

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.app.pickapp.driver.SignUpActivityNew
import com.app.pickapp.driver.models.CarManufacturerModel
import java.util.ArrayList

/**
 * The collapsed spinner row is hidden: zero text size and a transparent colour. Dropdown rows keep
 * the stock layout because getDropDownView is not overridden.
 */
class CarManufacturerSpinnerAdapter(context: SignUpActivityNew, manufacturers: ArrayList<CarManufacturerModel>) : ArrayAdapter<CarManufacturerModel>(context, android.R.layout.simple_spinner_dropdown_item, manufacturers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getView(position, convertView, parent) as TextView
        v.textSize = 0f
        v.setTextColor(Color.TRANSPARENT)
        return v
    }
}

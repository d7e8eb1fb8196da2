/*
 * Runs a place search in the background for each edit and lists the results, always followed by
 * one blank prediction that fills the current-location row. showLocations rebuilds the shared
 * locations list and attaches a fresh adapter to it. Both adapter callbacks end in deliver, which
 * calls the target fragment's onActivityResult with RESULT_OK and the extras "lat", "lng" and
 * "address", and then dismisses the dialog.
 */
package app.trip.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.LocationSearchAdapter
import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import org.jetbrains.anko.doAsync

/**
 * Searches places as the driver types and hands the chosen one (lat, lng, address) back to the
 * target fragment under the request code it was opened with. The last row picks the current
 * location.
 */
class LocationSearchDialogFragment : DialogFragment(), LocationSearchAdapter.LocationSelectionListener {

    /**
     * Every LocationSearchAdapter is given this list. After each showLocations it holds the latest
     * results plus one trailing blank entry.
     */
    private val locations = ArrayList<AddressSearchResponseModel_FlightMap.Predictions>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_location_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rvSearchedLocations)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Starting from an empty result list still adds the blank row, so the current-location
        // choice is there before anything is typed.
        showLocations(ArrayList())
        view.findViewById<EditText>(R.id.edtSearchLocation).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString().trim()
                // A search starts only when the trimmed text is three or more characters; for
                // example, " ab " trims to "ab" and starts nothing. Each qualifying edit starts
                // its own AddressSearchTask, and whichever list its callback delivers replaces the
                // rows shown.
                if (query.length > 2) doAsync(null, AddressSearchTask(query, this@LocationSearchDialogFragment) { showLocations(it) })
            }
        })
    }

    private fun showLocations(predictions: ArrayList<AddressSearchResponseModel_FlightMap.Predictions>) {
        locations.clear()
        locations.addAll(predictions)
        // The blank entry is appended after the results, so it is always the last row; for
        // example, three predictions give four rows.
        locations.add(AddressSearchResponseModel_FlightMap.Predictions())
        // After the view is destroyed, view is null, so a late result only refills the list and
        // attaches no adapter.
        view?.findViewById<RecyclerView>(R.id.rvSearchedLocations)?.adapter = LocationSearchAdapter(locations, this)
    }

    override fun onLocationSelected(location: AddressSearchResponseModel_FlightMap.Predictions) =
        deliver(location.lat, location.lng, location.description)

    override fun onCurrentLocationSelected() {
        val current = AppPreferences.getLastLocation(requireContext())
        // The address text is just the two coordinates; for example, 12.5 and -3.25 give "12.5,
        // -3.25".
        deliver(current.latitude, current.longitude, "${current.latitude}, ${current.longitude}")
    }

    private fun deliver(lat: Double, lng: Double, address: String) {
        // With no target fragment, nothing is delivered, but the dialog is still dismissed.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK,
            Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("address", address))
        dismiss()
    }
}

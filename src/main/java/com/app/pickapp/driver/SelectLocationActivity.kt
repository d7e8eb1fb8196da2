/*
 * Lets the user pick a place, either by typing into an autocomplete field or by panning a map, and
 * returns the chosen coordinates and address text to the caller. Typed text goes through
 * PlacesAdapter's filter, which starts AddressSearchTask and fills the adapter's prediction list;
 * picking a suggestion moves the camera there. When panning stops, a camera-idle event asks
 * GeoCoder for the address at the map centre. The fareLiveData observer parses address lookup
 * responses into the text field and selectedLatLng. Done returns RESULT_OK only when both a
 * position and a non-blank address are present.
 */
package com.app.pickapp.driver

import app.ui.feedback.PreferenceHolder
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.AddressLookUpResponseTypeToken
import app.driver.callbacks.AddressSearchTask
import app.driver.callbacks.SelectLocationStatusHandler
import app.geocode.GeoCoder
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.DispatchViewModel
import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_select_location.*
import org.jetbrains.anko.doAsync

class SelectLocationActivity : BaseActivity(), OnMapReadyCallback {
    var map: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    var selectedLatLng: LatLng? = null
    /**
     * One zoom level is shared by the initial camera move, the current-location button and the
     * suggestion jump.
     */
    var zoomLevel: Float = 18F

    // The first camera idle event does not trigger an address lookup
    var skipNextCameraIdle = true
    val predictions = ArrayList<AddressSearchResponseModel_FlightMap.Predictions>()

    /**
     * The same adapter instance is detached and re-attached around programmatic text changes, so
     * it keeps its last predictions.
     */
    val adapter: PlacesAdapter by lazy { PlacesAdapter(this, android.R.layout.simple_spinner_dropdown_item) }
    val viewModel: DispatchViewModel by lazy { ViewModelProvider(this).get(DispatchViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)

        setSupportActionBar(toolbar)
        showSystemUi()
        changeStatusBarColor()
        toolbar.setNavigationOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        var latitude = intent.getDoubleExtra("latitude", AppPreferences.getLastLocation(this).latitude)
        var longitude = intent.getDoubleExtra("longitude", AppPreferences.getLastLocation(this).longitude)

        // Clearing also drops selectedLatLng, so Done refuses until a new place is picked or the
        // map is panned.
        imgBtnClearSearch.setOnClickListener {
            edtTxtLocation.setText("")
            edtTxtLocation.setAdapter(null)
            edtTxtLocation.setAdapter(adapter)
            selectedLatLng = null
        }

        edtTxtLocation.setText(intent.getStringExtra("address"))

        imgBtnCurrentLocation.setOnClickListener {
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(AppPreferences.getLastLocation(this).latitude, AppPreferences.getLastLocation(this).longitude), zoomLevel))
        }

        // A prefilled address alone is not enough: selectedLatLng starts null, and the first
        // camera idle is skipped. With no pan or pick, Done shows the error.
        imgDone.setOnClickListener {
            val address = edtTxtLocation
            if (selectedLatLng != null && address.text.toString().trim().isNotEmpty()) {
                val data = Intent().apply {
                    putExtra("latitude", selectedLatLng!!.latitude)
                    putExtra("longitude", selectedLatLng!!.longitude)
                    putExtra("address", address.text.toString().trim())
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                imgDone.showTypedMessage(getString(R.string.selectLocation), MessageType.ERROR)
            }
        }

        // getMapAsync calls onMapReady later, so map stays null until then; the click handlers
        // therefore reach it through map?.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment!!.getMapAsync(this)

        // The guard keeps a second observer from being added while one is already attached to this
        // LiveData.
        if (!viewModel.fareLiveData.hasObservers()) {
            viewModel.fareLiveData.observe(this) { result: ApiResponse? ->
                when (result?.status) {
                    ResponseStatus.NO_INTERNET -> {
                        imgDone.showTypedMessage(getString(R.string.no_internet), MessageType.ERROR)
                    }
                    // Errors other than no-internet are dropped silently, and the field keeps its
                    // previous text.
                    ResponseStatus.ERROR -> {}
                    ResponseStatus.SUCCESS -> {
                        // Only the first result of a lookup whose status is "OK" is used; any
                        // other status or an empty result list leaves the field and selection
                        // unchanged.
                        val lookup = Gson().fromJson<AddressLookUpResponseModel>(result!!.data, AddressLookUpResponseTypeToken().type)
                        if (lookup.status == "OK" && lookup.results.isNotEmpty()) {
                            val lat1 = map!!.cameraPosition.target.latitude
                            val lon1 = map!!.cameraPosition.target.longitude
                            val address = lookup.results[0].formattedAddress

                            // The adapter is detached while the text is set, so the geocoded
                            // address does not start a new autocomplete search and drop-down.
                            edtTxtLocation.setAdapter(null)
                            edtTxtLocation.setText(lookup.results[0].formattedAddress)
                            edtTxtLocation.setAdapter(adapter)

                            // The coordinates come from the camera centre at the moment the
                            // response arrives, not from the lookup result.
                            selectedLatLng = LatLng(map!!.cameraPosition.target.latitude, map!!.cameraPosition.target.longitude)
                        }
                    }
                    else -> {}
                }
            }
        }

        edtTxtLocation.setAdapter(adapter)
        // A search starts after a single typed character.
        edtTxtLocation.threshold = 1
        edtTxtLocation.setAutoCompleteDelay(500)
        // The idle listener is removed before moving the camera, so the jump does not trigger a
        // reverse lookup that would overwrite the suggestion's description.
        edtTxtLocation.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            map?.setOnCameraIdleListener(null)
            // The position indexes the adapter's latest prediction list, the same one the
            // drop-down showed.
            selectedLatLng = LatLng(adapter.predictions[position].lat, adapter.predictions[position].lng)
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng!!, zoomLevel))
            // Re-attach the idle listener once the camera has moved to the selected place
            Handler().postDelayed({ map?.setOnCameraIdleListener(cameraIdleListener) }, 1500)
            edtTxtLocation.setText(adapter.predictions[position].description)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val latitudePreferences = getSharedPreferences("AppPreference", MODE_PRIVATE)
        PreferenceHolder.preferences = latitudePreferences
        // The stored position is kept as a string; if it was never saved, "0.00" parses to 0.0 for
        // both coordinates.
        val latitude = latitudePreferences!!.getString("LATITUDE", "0.00")!!.toDouble()
        val longitudePreferences = getSharedPreferences("AppPreference", MODE_PRIVATE)
        PreferenceHolder.preferences = longitudePreferences
        val longitude = longitudePreferences!!.getString("LONGITUDE", "0.00")!!.toDouble()
        // A caller's address comes with its coordinates; otherwise the stored position is used.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(intent.getDoubleExtra("latitude", latitude), intent.getDoubleExtra("longitude", longitude)), zoomLevel))

        map!!.uiSettings.isZoomControlsEnabled = false

        // The blue location dot needs the fine-location permission. The built-in button is hidden
        // below because imgBtnCurrentLocation does the same job.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map?.isMyLocationEnabled = true
        }
        map?.uiSettings!!.isMyLocationButtonEnabled = false
        // The idle event caused by the initial moveCamera is the one consumed by
        // skipNextCameraIdle.
        map?.setOnCameraIdleListener(cameraIdleListener)

    }

    /**
     * The skip flag is only ever cleared, never set again. After the first idle, every idle
     * triggers a lookup, including after the current-location button and once the listener is
     * re-attached after a suggestion pick.
     */
    val cameraIdleListener = GoogleMap.OnCameraIdleListener {
        if (skipNextCameraIdle) {
            skipNextCameraIdle = false
        } else
            GeoCoder.lookupAddress(applicationContext, map!!.cameraPosition.target.latitude, map!!.cameraPosition.target.longitude, SelectLocationStatusHandler(this))
    }

    /**
     * The count and items come from predictions rather than ArrayAdapter's own storage, so only
     * the search callback changes what the drop-down lists.
     */
    inner class PlacesAdapter(context: Context, resource: Int) : ArrayAdapter<Any?>(context, resource), Filterable {
        val predictions = ArrayList<AddressSearchResponseModel_FlightMap.Predictions>()
        override fun getCount(): Int {
            return predictions.size
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * The search is handed to doAsync and this method returns at once with empty
                 * FilterResults. The real list arrives in the callback, which replaces predictions
                 * and notifies the adapter.
                 */
                override fun performFiltering(charSequence: CharSequence?): FilterResults {
                    val filterResults = FilterResults()
                    // Null or empty text starts no search and leaves the previous predictions in
                    // place.
                    if (charSequence != null && charSequence.isNotEmpty()) {
                        this@SelectLocationActivity.doAsync(null, AddressSearchTask(charSequence.toString().trim(), this@SelectLocationActivity) { devices: ArrayList<AddressSearchResponseModel_FlightMap.Predictions> ->
                            filterResults.values = devices
                            filterResults.count = devices.size
                            this@PlacesAdapter.predictions.clear()
                            this@PlacesAdapter.predictions.addAll(devices)
                            notifyDataSetChanged()
                        })
                    }
                    return filterResults
                }

                /**
                 * The passed results are ignored; this only refreshes the view from predictions.
                 */
                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItem(position: Int): Any? {
            return predictions[position]
        }
    }
}

/*
 * Drives the driver-side trip screens by sending one network request per method and reporting its
 * progress through a matching LiveData field. Each method publishes a loading ApiResponse before
 * it enqueues a call on ApiClient.service. The callback then publishes a no-internet, error,
 * session-expired or success state to the same field. Fields typed Event<ApiResponse> are set
 * directly with a new Event each time, while the plain ApiResponse fields mostly go through
 * ArithmeticHelper. Image uploads are routed by request code to one of two fields through
 * UploadImagesCallback, and trip history is the only result that carries pagination.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.ArithmeticHelper
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.PagedCallback
import app.network.api.PagedResponseCallback
import app.network.api.Pagination
import app.network.api.ResponseStatus
import app.network.api.ResultCallback
import app.ui.feedback.CurrencyFormatter
import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.app.pickapp.driver.models.TripFareAreaWiseModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonElement
import okhttp3.MultipartBody.Part as MultipartBodyPart

class DispatchViewModel : ViewModel() {

    val nearbyTripsLiveData    = MutableLiveData<Event<ApiResponse>>()
    val tripHistoryLiveData    = MutableLiveData<ApiResponse>()
    val secondaryImagesLiveData= MutableLiveData<ApiResponse>()
    val primaryImagesLiveData  = MutableLiveData<ApiResponse>()
    val tripRequestStatusLiveData = MutableLiveData<Event<ApiResponse>>()
    val forwardDispatchLiveData= MutableLiveData<Event<ApiResponse>>()
    val tripStartLiveData      = MutableLiveData<Event<ApiResponse>>()
    val passengerLiveData      = MutableLiveData<Event<ApiResponse>>()
    val driverOnDestinationLiveData = MutableLiveData<Event<ApiResponse>>()
    val tripDetailsLiveData    = MutableLiveData<ApiResponse>()
    val fareAreaLiveData       = MutableLiveData<ApiResponse>()
    val fareLiveData           = MutableLiveData<ApiResponse>()
    val sosLiveData        = MutableLiveData<ApiResponse>()
    val locationLiveData       = MutableLiveData<ApiResponse>()
    val deliveryDetailsLiveData= MutableLiveData<ApiResponse>()

    fun requestForwardDispatch(
        sAddress: String, destination: String,
        fromLatlong: LatLng, toLatLong: LatLng?,
        direction: DirectionDistanceModel_FlightMap.Path?,
        detailTripFareModel: TripFareAreaWiseModel,
        baseAmount: String, riderName: String,
        passengerCount: Int, systemSurgeValueAmount: Double
    ) {
        forwardDispatchLiveData.value = Event(ApiResponse().apply { setLoading() })
        val optional = HashMap<String, String>()
        optional["dSourceLat"]    = fromLatlong.latitude.toString()
        optional["dSourceLng"]    = fromLatlong.longitude.toString()
        optional["vSourceAddress"]= sAddress
        optional["vRiderName"]    = riderName
        optional["dBaseKM"]       = detailTripFareModel.dBaseKM
        optional["dServiceTax"]   = detailTripFareModel.dServiceTax
        optional["nAreaId"]       = detailTripFareModel.nAreaId
        optional["dConversionRate"]= detailTripFareModel.dConversionRate
        // Spaces in the currency symbol are sent as %20, so a symbol "a b" goes out as "a%20b".
        optional["vSymbol"]       = detailTripFareModel.vSymbol.replace(" ", "%20")
        optional["vCurrencyCode"] = detailTripFareModel.vCurrencyCode
        optional["dAdminFees"]    = detailTripFareModel.dAdminFees
        // The multiplier stays 1.0 unless passenger counting is enabled with the flag "1" and the
        // count is 1 to 4; a count of 0 or 5 keeps 1.0.
        var passengerMultiply = 1.0
        if (detailTripFareModel.isEnablePassengerCount == "1") {
            if (passengerCount == 1) passengerMultiply = detailTripFareModel.dSurgechargeForPassengerOne.toDouble()
            else if (passengerCount == 2) passengerMultiply = detailTripFareModel.dSurgerchargeForPassengersTwo.toDouble()
            else if (passengerCount == 3) passengerMultiply = detailTripFareModel.dSurgechargeForPassengersThree.toDouble()
            else if (passengerCount == 4) passengerMultiply = detailTripFareModel.dSurgechargeForPassengersFour.toDouble()
        }
        // The surcharge is sent as its own field and is also folded into the prices below.
        optional["dPassengerSurgeCharge"] = passengerMultiply.toString()
        // Each price is multiplied by the surcharge, turned into a string and passed through
        // AmountInputFilter; for example, a base fare of "10" with a surcharge of 1.5 gives "15.0"
        // before the filter.
        optional["dBaseFare"]     = CurrencyFormatter.AmountInputFilter((detailTripFareModel.dBaseFare.toDouble() * passengerMultiply).toString())
        optional["dPricePerMin"]  = CurrencyFormatter.AmountInputFilter((detailTripFareModel.dPricePerMin.toDouble() * passengerMultiply).toString())
        optional["dPricePerKM"]   = CurrencyFormatter.AmountInputFilter((detailTripFareModel.dPricePerKM.toDouble() * passengerMultiply).toString())
        optional["dWaitingChargePerMin"] = CurrencyFormatter.AmountInputFilter((detailTripFareModel.dWaitingChargePerMin.toDouble() * passengerMultiply).toString())
        // The passenger count is sent only when the flag is "1"; otherwise the key is still
        // present but empty.
        if (detailTripFareModel.isEnablePassengerCount == "1") optional["nPassengerNumber"] = passengerCount.toString()
        else optional["nPassengerNumber"] = ""
        // Destination, distance, time and total are added only when both the destination point and
        // the route are known, so a trip without a destination omits these keys entirely.
        if (toLatLong != null && direction != null) {
            optional["dDestinationLat"]    = toLatLong.latitude.toString()
            optional["dDestinationLng"]    = toLatLong.longitude.toString()
            optional["vDestinationAddress"]= destination
            // Distance is divided by 1000 as floats, so a distance of 2500 becomes "2.5" before
            // the filter.
            optional["dTotalDistance"]     = CurrencyFormatter.AmountInputFilter((direction.distance.toFloat() / 1000.toFloat()).toString())
            optional["nEstimateTime"]      = CurrencyFormatter.AmountInputFilter(direction.minutes.toString())
            optional["dTotalAmount"]       = baseAmount
        }
        optional["nFareType"]   = detailTripFareModel.nFareType
        optional["dFixedAmount"]= systemSurgeValueAmount.toString()
        // The !! assertion throws NullPointerException when ApiClient.service is null, and the
        // same holds in every method below.
        val call = ApiClient.service!!.addForwardDispatchTrip(optional)
        // Each branch wraps a fresh ApiResponse in a new Event, so every state change reaches
        // observers as a new object.
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { forwardDispatchLiveData.value = Event(ApiResponse().apply { setNoInternet() }) }
            override fun onError(error: String) { forwardDispatchLiveData.value = Event(ApiResponse().apply { setError(error) }) }
            override fun onSessionExpired() { forwardDispatchLiveData.value = Event(ApiResponse().apply { setSessionExpired() }) }
            override fun onSuccess(data: JsonElement, message: String) { forwardDispatchLiveData.value = Event(ApiResponse().apply { setSuccess(data, message) }) }
        }))
    }

    /**
     * Marks the trip as at its destination; the call is built before loading is published, so a
     * null service throws without any state change.
     */
    fun markDriverOnDestination(nTripId: String) {
        val call = ApiClient.service!!.driverOnDestination(nTripId)
        driverOnDestinationLiveData.value = Event(ApiResponse().apply { setLoading() })
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { driverOnDestinationLiveData.value = Event(ApiResponse().apply { setNoInternet() }) }
            override fun onError(error: String) { driverOnDestinationLiveData.value = Event(ApiResponse().apply { setError(error) }) }
            override fun onSessionExpired() { driverOnDestinationLiveData.value = Event(ApiResponse().apply { setSessionExpired() }) }
            override fun onSuccess(data: JsonElement, message: String) { driverOnDestinationLiveData.value = Event(ApiResponse().apply { setSuccess(data, message) }) }
        }))
    }

    /**
     * Like the other plain ApiResponse fields, this one hands every outcome to ArithmeticHelper
     * together with the target LiveData instead of building an Event.
     */
    fun loadDeliveryDetails(nTripId: String, nParentId: String) {
        deliveryDetailsLiveData.value = ApiResponse().apply { setLoading() }
        ApiClient.service!!.getDeliveryDetails(nTripId, nParentId)
            .enqueue(ApiResponseCallback(object : ResultCallback {
                override fun onNoInternet() { ArithmeticHelper.postNoInternet(deliveryDetailsLiveData) }
                override fun onError(error: String) { ArithmeticHelper.postError(error, deliveryDetailsLiveData) }
                override fun onSessionExpired() { ArithmeticHelper.postSessionExpired(deliveryDetailsLiveData) }
                override fun onSuccess(data: JsonElement, message: String) { ArithmeticHelper.postSuccess(data, message, deliveryDetailsLiveData) }
            }))
    }

    /**
     * Looks up fare areas for the pickup point, with latitude and longitude sent as strings.
     */
    fun loadTripFareAreas(fromLatlong: LatLng) {
        val call = ApiClient.service!!.getTripFareAreaVise(fromLatlong.latitude.toString(), fromLatlong.longitude.toString())
        fareAreaLiveData.value = ApiResponse().apply { setLoading() }
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { ArithmeticHelper.postNoInternet(fareAreaLiveData) }
            override fun onError(error: String) { ArithmeticHelper.postError(error, fareAreaLiveData) }
            override fun onSessionExpired() { ArithmeticHelper.postSessionExpired(fareAreaLiveData) }
            override fun onSuccess(data: JsonElement, message: String) { ArithmeticHelper.postSuccess(data, message, fareAreaLiveData) }
        }))
    }

    /**
     * Fetches one trip by id; each call overwrites whatever state tripDetailsLiveData held before.
     */
    fun loadTripDetails(nTripId: String) {
        val call = ApiClient.service!!.getTripDetails(nTripId)
        tripDetailsLiveData.value = ApiResponse().apply { setLoading() }
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { ArithmeticHelper.postNoInternet(tripDetailsLiveData) }
            override fun onError(error: String) { ArithmeticHelper.postError(error, tripDetailsLiveData) }
            override fun onSessionExpired() { ArithmeticHelper.postSessionExpired(tripDetailsLiveData) }
            override fun onSuccess(data: JsonElement, message: String) { ArithmeticHelper.postSuccess(data, message, tripDetailsLiveData) }
        }))
    }

    /**
     * Loads one page of history; pageNumber and pageSize go to the service unchanged.
     */
    fun loadTripHistory(pageNumber: Int, pageSize: Int) {
        val call = ApiClient.service!!.getTripHistoryWithPagination(pageNumber, pageSize)
        tripHistoryLiveData.value = ApiResponse().apply { setLoading() }
        call.enqueue(PagedResponseCallback(object : PagedCallback {
            override fun onNoInternet() { ArithmeticHelper.postNoInternet(tripHistoryLiveData) }
            override fun onError(error: String) { ArithmeticHelper.postError(error, tripHistoryLiveData) }
            override fun onSessionExpired() { ArithmeticHelper.postSessionExpired(tripHistoryLiveData) }
            // Success is built by hand rather than through ArithmeticHelper, so the Pagination
            // received as limit is kept on the response next to data and message.
            override fun onSuccess(data: JsonElement, limit: Pagination, message: String) {
                val apiResponse = ApiResponse()
                apiResponse.status = ResponseStatus.SUCCESS
                apiResponse.data = data
                apiResponse.message = message
                apiResponse.pagination = limit
                tripHistoryLiveData.value = apiResponse
            }
        }))
    }

    /**
     * Latitude and longitude are passed as doubles here, unlike in loadTripFareAreas; filter may
     * be null and is passed through as is.
     */
    fun loadNearbyTrips(fromLatlong: LatLng, filter: String?) {
        val call = ApiClient.service!!.getTripRequests(fromLatlong.latitude, fromLatlong.longitude, filter)
        nearbyTripsLiveData.value = Event(ApiResponse().apply { setLoading() })
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { nearbyTripsLiveData.value = Event(ApiResponse().apply { setNoInternet() }) }
            override fun onError(error: String) { nearbyTripsLiveData.value = Event(ApiResponse().apply { setError(error) }) }
            override fun onSessionExpired() { nearbyTripsLiveData.value = Event(ApiResponse().apply { setSessionExpired() }) }
            override fun onSuccess(data: JsonElement, message: String) { nearbyTripsLiveData.value = Event(ApiResponse().apply { setSuccess(data, message) }) }
        }))
    }

    /**
     * Sends the new request status for a trip, with both ids passed as strings unchanged.
     */
    fun updateTripRequestStatus(nTripId: String, nRequestStatus: String) {
        val call = ApiClient.service!!.updateTripRequestStatus(nTripId, nRequestStatus)
        tripRequestStatusLiveData.value = Event(ApiResponse().apply { setLoading() })
        call.enqueue(ApiResponseCallback(object : ResultCallback {
            override fun onNoInternet() { tripRequestStatusLiveData.value = Event(ApiResponse().apply { setNoInternet() }) }
            override fun onError(error: String) { tripRequestStatusLiveData.value = Event(ApiResponse().apply { setError(error) }) }
            override fun onSessionExpired() { tripRequestStatusLiveData.value = Event(ApiResponse().apply { setSessionExpired() }) }
            override fun onSuccess(data: JsonElement, message: String) { tripRequestStatusLiveData.value = Event(ApiResponse().apply { setSuccess(data, message) }) }
        }))
    }

    /**
     * Uploads the given multipart parts; requestCode only decides which LiveData receives the
     * loading state and the later result.
     */
    fun uploadTripImages(fixedFields: ArrayList<MultipartBodyPart>, requestCode: Int) {
        val call = ApiClient.service!!.uploadTripImages(fixedFields)
        // Request code 569 reports to the primary images LiveData, any other to the secondary one
        if (requestCode == 569) {
            primaryImagesLiveData.value = ApiResponse().apply { setLoading() }
        } else {
            secondaryImagesLiveData.value = ApiResponse().apply { setLoading() }
        }
        // UploadImagesCallback applies the same 569 test, so the result lands on the field that
        // received the loading state.
        val callback = UploadImagesCallback(requestCode, this)
        call.enqueue(ApiResponseCallback(callback))
    }
}

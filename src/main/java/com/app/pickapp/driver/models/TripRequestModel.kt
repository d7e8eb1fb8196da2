/*
 * Holds one trip request as Gson reads it from JSON. Each property is bound to a JSON key through
 * @SerializedName, so the Kotlin name can differ from the key: vMobileNo, for example, is read
 * into nRiderMobileNo. Every scalar value, including coordinates, amounts, counts and flags, is
 * kept as a String, so callers must parse these values themselves. A request can carry nested
 * requests of the same shape in its SubTrip list.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and a key missing
 * from the JSON leaves its property at the empty string or an empty list. The class implements
 * Serializable and ArrayList is Serializable too, so a whole request, sub-trips included, can be
 * stored through Java serialization.
 */
data class TripRequestModel(
    @SerializedName("dSourceLng") val dSourceLng: String="",
    @SerializedName("dCreatedDate") val dCreatedDate: String="",
    @SerializedName("vMobileNo") val nRiderMobileNo: String="",
    @SerializedName("nTripType") val nTripType: String="",
    @SerializedName("vTripCode") val vTripCode: String="",
    @SerializedName("dSourceLat") val dSourceLat: String="",
    @SerializedName("isActive") val isActive: String="",
    @SerializedName("vDestinationAddress") val vDestinationAddress: String="",
    @SerializedName("dTripDateTime") val dTripDateTime: String="",
    @SerializedName("dDestinationLat") val dDestinationLat: String="",
    @SerializedName("dModifiedDate") val dModifiedDate: String="",
    @SerializedName("vSourceAddress") val vSourceAddress: String="",
    @SerializedName("nRequestStatus") val nRequestStatus: String="",
    @SerializedName("nRiderId") val nRiderId: String="",
    @SerializedName("vRiderName") val vRiderName: String="",
    @SerializedName("vRiderImage") val vRiderImage: String="",
    @SerializedName("nTripStatus") val nTripStatus: String="",
    @SerializedName("id") val id: String="",
    @SerializedName("dDestinationLng") val dDestinationLng: String="",
    @SerializedName("dTotalDistance") val dTotalDistance: String="",
    @SerializedName("nEstimateTime") val nEstimateTime: String="",
    @SerializedName("isEnablePassengerCount") val isEnablePassengerCount: String="",
    @SerializedName("nPassengerNumber") val nPassengerNumber: String="",
    @SerializedName("dEstimateDistance") val dEstimateDistance: String="",
    @SerializedName("dAvgRating") val dAvgRating: String="",
    @SerializedName("vSymbol") val vSymbol: String="",
    @SerializedName("dAdvanceAmount") val dAdvanceAmount: String="",
    @SerializedName("isVendor") val isVendor: String="",
    @SerializedName("dConversionRate") val dConversionRate: String="",
    @SerializedName("vBusinessName") val vBusinessName: String="",
    @SerializedName("vDropoffPersonName") val vDropoffPersonName: String="",
    @SerializedName("vDropoffPersonNo") val vDropoffPersonNo: String="",
    @SerializedName("vCarName") val vCarName: String="",
    @SerializedName("vCarImagePath") val vCarImagePath: String="",
    @SerializedName("nCompletedCount") val nCompletedCount: String="",
    @SerializedName("dEstimateAmount") val dEstimateAmount: String="",
    @SerializedName("SubTrip") val subTrips: ArrayList<TripRequestModel> = arrayListOf(),
    @SerializedName("dOrderAcceptedDataTime") val dOrderAcceptedDataTime: String="",
): Serializable

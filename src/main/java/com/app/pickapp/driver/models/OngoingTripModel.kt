/*
 * Holds one ongoing trip as Gson reads it from JSON, with each property bound to a server key by
 * its annotation. Every scalar field, including coordinates, amounts, times and flags, stays a
 * String, so callers must parse it before doing arithmetic or comparisons. The "SubTrip" array is
 * read into this same type, so trips can nest to any depth.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so keys missing
 * from the JSON keep "" or an empty list. The JSON key "id" fills nTripId, and vSOSNumber is the
 * only mutable field. Serializing works through nested sub-trips because ArrayList and this class
 * are both Serializable.
 */
data class OngoingTripModel(

    @SerializedName("vSOSNumber")
    var vSOSNumber: String = "",

    @SerializedName("isEnablePassengerCount")
    val isEnablePassengerCount: String = "",

    @SerializedName("nActualTime")
    val nActualTime: String = "",

    @SerializedName("dAdvanceAmount")
    val dAdvanceAmount: String = "",

    @SerializedName("vDestinationAddress")
    val vDestinationAddress: String = "",

    @SerializedName("dTotalDistance")
    val dTotalDistance: String = "",

    @SerializedName("dDestinationLat")
    val dDestinationLat: String = "",

    @SerializedName("vMobileNo")
    val vMobileNo: String = "",

    @SerializedName("vSourceAddress")
    val vSourceAddress: String = "",

    @SerializedName("isVendor")
    val isVendor: String = "",

    @SerializedName("nTripStatus")
    val nTripStatus: String = "",

    @SerializedName("vRiderName")
    val vRiderName: String = "",

    @SerializedName("vRiderImage")
    val vRiderImage: String = "",

    @SerializedName("id")
    val nTripId: String = "",

    @SerializedName("dDestinationLng")
    val dDestinationLng: String = "",

    @SerializedName("dSourceLng")
    val dSourceLng: String = "",

    @SerializedName("vTripCode")
    val vTripCode: String = "",

    @SerializedName("dSourceLat")
    val dSourceLat: String = "",

    @SerializedName("nPassengerNumber")
    val nPassengerNumber: String = "",

    @SerializedName("nEstimateTime")
    val nEstimateTime: String = "",

    @SerializedName("dConversionRate")
    val dConversionRate: String = "",

    @SerializedName("isOnDestination")
    val isOnDestination: String = "",

    @SerializedName("vSymbol")
    val vSymbol: String = "",

    @SerializedName("nRiderId")
    val nRiderId: String = "",

    @SerializedName("dPassengerSurgeCharge")
    val dPassengerSurgeCharge: String = "",

    @SerializedName("vDropoffPersonNo")
    val vDropoffPersonNo: String = "",

    @SerializedName("vDropoffPersonName")
    val vDropoffPersonName: String = "",

    @SerializedName("nTripType")
    val nTripType: String = "",

    @SerializedName("SubTrip")
    val subTrips: ArrayList<OngoingTripModel> = ArrayList()

) : Serializable

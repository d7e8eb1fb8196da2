/*
 * Holds one past trip as Gson reads it from JSON, with every value kept as a string, even
 * coordinates, amounts and statuses. Every constructor parameter has a default, so Kotlin adds a
 * no-argument constructor and any key missing from the JSON stays an empty string or an empty
 * list. The class is Serializable so it can go through Java serialization.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Three properties are named differently from their JSON keys: vMobileNo fills nRiderMobileNo,
 * dTotalAmount fills dTripAmount and SubTrip fills subTrips. subTrips holds more objects of this
 * same type, so Gson parses nested trips at any depth.
 */
data class TripHistoryModel (
    @SerializedName("dSourceLng")
    val dSourceLng: String = "",
    @SerializedName("dCreatedDate")
    val dCreatedDate: String = "",
    @SerializedName("vMobileNo")
    val nRiderMobileNo: String = "",
    @SerializedName("nTripType")
    val nTripType: String = "",
    @SerializedName("vTripCode")
    val vTripCode: String = "",
    @SerializedName("dSourceLat")
    val dSourceLat: String = "",
    @SerializedName("isActive")
    val isActive: String = "",
    @SerializedName("vDestinationAddress")
    val vDestinationAddress: String = "",
    @SerializedName("dTripDateTime")
    val dTripDateTime: String = "",
    @SerializedName("dDestinationLat")
    val dDestinationLat: String = "",
    @SerializedName("dModifiedDate")
    val dModifiedDate: String = "",
    @SerializedName("vSourceAddress")
    val vSourceAddress: String = "",
    @SerializedName("nRequestStatus")
    val nRequestStatus: String = "",
    @SerializedName("nRiderId")
    val nRiderId: String = "",
    @SerializedName("vRiderName")
    val vRiderName: String = "",
    @SerializedName("vRiderImage")
    val vRiderImage: String = "",
    @SerializedName("nTripStatus")
    val nTripStatus: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("dDestinationLng")
    val dDestinationLng: String = "",
    @SerializedName("nCancelBy")
    val nCancelBy: String = "",
    @SerializedName("dTotalAmount")
    val dTripAmount: String = "",
    @SerializedName("vSymbol")
    val vSymbol: String = "",
    @SerializedName("dConversionRate")
    val dConversionRate: String = "",
    @SerializedName("dTotalDistance")
    val dTotalDistance: String = "",
    @SerializedName("nActualTime")
    val nActualTime: String = "",
    @SerializedName("vCabTypeName")
    val vCabTypeName: String = "",
    @SerializedName("SubTrip")
    val subTrips: ArrayList<TripHistoryModel> = arrayListOf()


) : Serializable

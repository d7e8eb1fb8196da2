/*
 * Holds the details of one delivery trip, with fields filled by Gson from the JSON keys named in
 * each annotation. The trip's images sit in a nested list type. Every property has a default of an
 * empty string or an empty list, so all constructor parameters are optional. Both classes
 * implement Serializable so they can go through Java serialization.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates, amounts, the conversion rate, the trip id and the status are all kept as strings.
 * Callers must parse them and handle the empty-string default, which is not a valid number.
 */
data class DeliveryDetailModel (
    @SerializedName("dSourceLng")
    val dSourceLng: String = "",

    @SerializedName("vDropoffPersonNo")
    val vDropoffPersonNo: String = "",

    @SerializedName("dSourceLat")
    val dSourceLat: String = "",

    @SerializedName("vPickupNotes")
    val vPickupNotes: String = "",

    @SerializedName("dAdvanceAmount")
    val dAdvanceAmount: String = "",

    @SerializedName("vDestinationAddress")
    val vDestinationAddress: String = "",

    @SerializedName("nTripId")
    val nTripId: String = "",

    @SerializedName("dDestinationLat")
    val dDestinationLat: String = "",

    @SerializedName("vSymbol")
    val vSymbol: String = "",

    @SerializedName("vSourceAddress")
    val vSourceAddress: String = "",

    @SerializedName("vPickupPersonNo")
    val vPickupPersonNo: String = "",

    @SerializedName("vDropoffNotes")
    val vDropoffNotes: String = "",

    @SerializedName("vPickupPersonName")
    val vPickupPersonName: String = "",

    @SerializedName("vDropoffPersonName")
    val vDropoffPersonName: String = "",

    @SerializedName("dDestinationLng")
    val dDestinationLng: String = "",

    @SerializedName("dConversionRate")
    val dConversionRate: String = "",

    @SerializedName("TripImage")
    val deliveryImages: List<DeliveryDetailImageModel> = ArrayList(),

    @SerializedName("nTripStatus")
    val nTripStatus: String = "",

) : Serializable {

    /**
     * Gson fills deliveryImages from the JSON key "TripImage", and each entry pairs a type code
     * with an image path. This class must also be Serializable, or serializing the outer model
     * fails on the list.
     */
    data class DeliveryDetailImageModel (
        @SerializedName("nType")
        val nType: String = "",

        @SerializedName("vImagePath")
        val vImagePath: String = ""
    ) : Serializable
}

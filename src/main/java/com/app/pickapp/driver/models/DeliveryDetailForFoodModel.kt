/*
 * Holds the details of one food delivery trip as Gson decodes them from JSON. Each field is bound
 * to its JSON key by @SerializedName, and the ordered items sit in a nested list of Food entries.
 * Every value is kept as a string, including coordinates, amounts and ids, and defaults to empty,
 * so a missing key leaves an empty string. Both classes implement Serializable so that a whole
 * trip can go through Java serialization.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * dConversionRate and nTripStatus are val, so app code cannot reassign them after construction,
 * unlike the var fields.
 */
data class DeliveryDetailForFoodModel(
    @SerializedName("dAdvanceAmount")
    var dAdvanceAmount: String = "",
    @SerializedName("dDestinationLat")
    var dDestinationLat: String = "",
    @SerializedName("dDestinationLng")
    var dDestinationLng: String = "",
    @SerializedName("dSourceLat")
    var dSourceLat: String = "",
    @SerializedName("dSourceLng")
    var dSourceLng: String = "",
    @SerializedName("Food")
    var food: ArrayList<Food> = ArrayList(),
    @SerializedName("nDeliveryType")
    var nDeliveryType: String = "",
    @SerializedName("nTripId")
    var nTripId: String = "",
    @SerializedName("vDestinationAddress")
    var vDestinationAddress: String = "",
    @SerializedName("vDropoffNotes")
    var vDropoffNotes: String = "",
    @SerializedName("vDropoffPersonName")
    var vDropoffPersonName: String = "",
    @SerializedName("vDropoffPersonNo")
    var vDropoffPersonNo: String = "",
    @SerializedName("vNotes")
    var vNotes: String = "",
    @SerializedName("vPickupNotes")
    var vPickupNotes: String = "",
    @SerializedName("vPickupPersonName")
    var vPickupPersonName: String = "",
    @SerializedName("vPickupPersonNo")
    var vPickupPersonNo: String = "",
    @SerializedName("vSourceAddress")
    var vSourceAddress: String = "",
    @SerializedName("vSymbol")
    var vSymbol: String = "",
    @SerializedName("dConversionRate")
    val dConversionRate: String = "",
    @SerializedName("nTripStatus")
    val nTripStatus: String = "",
) : Serializable {
    // Quantities and amounts here are strings and must be parsed before any arithmetic.
    // vModifierItemAmount is the only nullable field.
    data class Food(
        @SerializedName("nFoodId")
        var nFoodId: String = "",
        @SerializedName("nQty")
        var nQty: String = "",
        @SerializedName("vModifier")
        var vModifier: String = "",
        @SerializedName("vModifierItemQty")
        var vModifierItemQty: String = "",
        @SerializedName("vModifierItemAmount")
        var vModifierItemAmount: String? = "",
        @SerializedName("vNote")
        var vNote: String = "",
        @SerializedName("vTitle")
        var vTitle: String = ""
    ) : Serializable
}

package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Places the map search service suggests for the typed text; status "200" means found.
 */
data class AddressSearchResponseModel_FlightMap(
    @SerializedName("status")
    val status: String = "",
    @SerializedName("predictions")
    val predictions: ArrayList<Predictions> = ArrayList()
) : Serializable {
    /**
     * One suggestion: "name, rest of the address" and its position. A place the driver chose
     * before carries its saved address.
     */
    data class Predictions(
        @SerializedName("description")
        val description: String = "",
        @SerializedName("lat")
        val lat: Double = 0.0,
        @SerializedName("lng")
        val lng: Double = 0.0,
        @SerializedName("addressModel")
        val addressModel: AddressModel? = null
    ) : Serializable
}

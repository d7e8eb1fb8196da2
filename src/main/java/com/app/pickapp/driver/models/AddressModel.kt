/*
 * Gson model of an address whose latitude and longitude stay strings, so callers must parse them
 * before using them as numbers.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddressModel(
    @SerializedName("vAddress")
    val vAddress: String = "",
    @SerializedName("dLat")
    val dLat:String="",
    @SerializedName("dLng")
    val dLng:String=""
):Serializable

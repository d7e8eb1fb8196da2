/*
 * Holds one day's earnings entry read from JSON, keeping every figure, count and time as a string.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
 * class.
 */
data class DriverEarningModel(
    @SerializedName("date") val date: String = "",
    @SerializedName("triptotal") val triptotal: String = "",
    @SerializedName("onlinttime") val onlinttime: String = "",
    @SerializedName("tripcount") val tripcount: String = "",
    @SerializedName("online") val online: String = "",
    @SerializedName("cash") val cash: String = "",
) : Serializable

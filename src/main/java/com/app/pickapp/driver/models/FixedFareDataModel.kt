/*
 * Keeps one fixed fare amount with its from and to distance bounds, all as strings.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FixedFareDataModel(
    @SerializedName("dAmount") val dAmount: String="",
    @SerializedName("dToKM") val dToKM: String="",
    @SerializedName("dFromKM") val dFromKM: String="",
) : Serializable

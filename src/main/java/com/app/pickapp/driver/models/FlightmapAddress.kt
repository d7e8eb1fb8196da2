/*
 * Wraps a FlightAddressBean found under the data key, with the response's message and status
 * strings.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

data class FlightmapAddress(
    @SerializedName("data")
    val flightAddressBean: FlightAddressBean,
    @SerializedName("message")
    val message: String="",
    @SerializedName("status")
    val status: String=""
)

/*
 * Holds an address with its formatted form, both required, non-null and without defaults.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

data class FlightAddressBean(
    @SerializedName("address")
    val address: String,
    @SerializedName("formatted_address")
    val formattedAddress: String
)

/*
 * Holds a car manufacturer read by Gson from the vName and id keys, with both values defaulting to
 * empty strings.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarManufacturerModel(
    @SerializedName("vName") val vName: String = "",
    @SerializedName("id") val id: String = "",
) : Serializable {
    /**
     * Returns only vName, so any view that renders items through toString shows just the name.
     */
    override fun toString(): String {
        return vName
    }
}

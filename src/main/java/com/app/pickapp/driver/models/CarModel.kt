/*
 * Holds one car model read by Gson from vName, id and nCarTypeId, which ties the model to a car
 * type.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarModel(
    @SerializedName("vName") val vName: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("nCarTypeId") val nCarTypeId: String = ""
) : Serializable {
    /**
     * Returns only vName, so text rendering through toString shows the name and hides both ids.
     */
    override fun toString(): String {
        return vName
    }
}

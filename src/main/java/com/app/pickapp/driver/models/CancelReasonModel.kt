/*
 * Holds one cancel reason read by Gson from vReason and id, plus a selection flag.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CancelReasonModel(
    @SerializedName("vReason") val vReason: String = "",
    @SerializedName("id") val id: String = ""
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it and it always starts false.
     */
    var isSelected: Boolean = false
}

/*
 * Holds one question-and-answer entry read from JSON, plus a local flag for whether it is
 * expanded.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FaqModel(
    @SerializedName("dCreatedDate") val dCreatedDate: String = "",
    @SerializedName("dModifiedDate") val dModifiedDate: String = "",
    @SerializedName("vAnswer") val vAnswer: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("vQuestion") val vQuestion: String = ""
) : Serializable {
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString, and it
     * starts closed.
     */
    var isOpen: Boolean = false
}

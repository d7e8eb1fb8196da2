/*
 * Describes one document type parsed from JSON, keeping every field, including isActive and
 * isMandatory, as a String rather than a Boolean.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DocumentTypeModel(
    @SerializedName("dCreatedDate")
    val dCreatedDate: String = "",

    @SerializedName("vName")
    val vName: String = "",

    @SerializedName("dModifiedDate")
    val dModifiedDate: String = "",

    @SerializedName("id")
    val id: String = "",

    @SerializedName("isActive")
    val isActive: String = "",

    @SerializedName("isMandatory")
    val isMandatory: String = ""
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it; Gson reads it by its
     * own name.
     */
    var documentLocalFilePath: String = ""
}

/*
 * Holds one uploaded document's record parsed from JSON, every field a String; only vFilePath and
 * isUpload are var, so they can change after parsing.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DocumentUploadedModel(

    @SerializedName("vName")
    val vName: String = "",

    @SerializedName("isVerified")
    val isVerified: String = "",

    @SerializedName("id")
    val id: String = "",

    @SerializedName("vFilePath")
    var vFilePath: String = "",

    @SerializedName("isUpload")
    var isUpload: String = "",

    @SerializedName("isMandatory")
    val isMandatory: String = ""


) : Serializable

/*
 * Holds one message record read by Gson from JSON keys matching the property names; all five
 * fields are read-only strings defaulting to empty.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MessageModel(
    @SerializedName("dCreatedDate")
    val dCreatedDate: String = "",
    @SerializedName("dModifiedDate")
    val dModifiedDate: String = "",
    @SerializedName("nRecordBy")
    val nRecordBy: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("vMessage")
    val vMessage: String = ""
) : Serializable

/*
 * Holds one rider review parsed from JSON by Gson, with rating and dates kept as strings.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * nRate is text, so numeric use needs parsing, and a missing key leaves it empty; Serializable
 * lets an instance be stored in a Bundle.
 */
data class ReviewModel(
    @SerializedName("dCreatedDate")
    val dCreatedDate: String = "",
    @SerializedName("dModifiedDate")
    val dModifiedDate: String = "",
    @SerializedName("nRiderId")
    val nRiderId: String = "",
    @SerializedName("vRiderName")
    val vRiderName: String = "",
    @SerializedName("vRiderImage")
    val vRiderImage: String = "",
    @SerializedName("nRate")
    val nRate: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("vReview")
    val vReview: String = ""
) : Serializable

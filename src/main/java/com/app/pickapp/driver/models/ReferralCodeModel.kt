/*
 * Carries one referral entry read from JSON by Gson, with every value, amounts and dates included,
 * kept as an unparsed string.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All defaults are empty strings, so JSON lacking a key yields an empty field rather than null.
 */
data class ReferralCodeModel(
 @SerializedName("dCreatedDate")
 val dCreatedDate: String = "",
 @SerializedName("dAmount")
 val dAmount: String = "",
 @SerializedName("vTripCode")
 val vTripCode: String = "",
 @SerializedName("nUserType")
 val nUserType: String = "",
 @SerializedName("nLevel")
 val nLevel: String = "",
 @SerializedName("vImagePath")
 val vImagePath: String = "",
 @SerializedName("id")
 val id: String = "",
 @SerializedName("vUserName")
 val vUserName: String = ""
) : Serializable

/*
 * Holds one referral earning entry parsed from JSON by Gson, with the same keys and string types
 * as ReferralCodeModel.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to an empty string, so absent keys never become null.
 */
data class RefferalEarningBean(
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

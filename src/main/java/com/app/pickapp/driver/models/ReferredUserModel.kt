/*
 * Describes one user who entered a referral code, parsed from JSON by Gson.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReferredUserModel(
 @SerializedName("nReferralId")
 val nReferralId: String = "",
 @SerializedName("nReferralCodeEnteredUserType")
 val nReferralCodeEnteredUserType: String = "",
 @SerializedName("vDriverName")
 val DriverName: String = "",
 @SerializedName("vRiderName")
 val RiderName: String = "",
 @SerializedName("dCreatedDate")
 val dCreatedDate: String = "",
) : Serializable

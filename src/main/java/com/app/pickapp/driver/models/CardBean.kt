/*
 * Holds a stored card's token, masked number, type and expiry as Gson-mapped strings, and every
 * field defaults to empty.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only isDefault is var, so the default flag can be changed in place while the other fields stay
 * fixed after construction.
 */
data class CardBean(
    @SerializedName("vCardToken")
    val vCardToken: String = "",
    @SerializedName("isDefault")
    var isDefault: String = "",
    @SerializedName("vCardType")
    val vCardType: String = "",
    @SerializedName("nExpiredYear")
    val nExpiredYear: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("vCardNumber")
    val vCardNumber: String = "",
    @SerializedName("nExpiredMonths")
    val nExpiredMonths: String = ""
) : Serializable

/*
 * Record of an earned quest read from JSON keys that match the property names, with the creation
 * date, date range, cap and ride totals.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every value, dates and amounts included, is kept as a String, so it must be parsed before any
 * date or arithmetic use.
 */
data class QuestEarnedModel(
    @SerializedName("dCreatedDate")
    val dCreatedDate: String = "",
    @SerializedName("dFromDate")
    val dFromDate: String = "",
    @SerializedName("dCapAmount")
    val dCapAmount: String = "",
    @SerializedName("nTotalRide")
    val nTotalRide: String = "",
    @SerializedName("dEndDate")
    val dEndDate: String = "",
    @SerializedName("dTotalRideAmount")
    val dTotalRideAmount: String = ""

) : Serializable

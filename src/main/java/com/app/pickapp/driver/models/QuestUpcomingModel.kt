/*
 * Upcoming quest entry mapped from JSON keys that match its property names; it carries an id but
 * no created date.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All fields are Strings that default to empty, so dates and amounts stay unparsed text.
 */
data class QuestUpcomingModel(
    @SerializedName("dFromDate")
    val dFromDate: String = "",
    @SerializedName("dCapAmount")
    val dCapAmount: String = "",
    @SerializedName("nTotalRide")
    val nTotalRide: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("dEndDate")
    val dEndDate: String = "",
) : Serializable;

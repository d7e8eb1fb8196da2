/*
 * Carries a card's expiry month, year and type as mutable Gson-mapped strings that default to
 * empty.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Expiry values are plain strings, so no month range or year format is checked here.
 */
data class CardDetailBean(
    @SerializedName("expirationMonth")
    var expirationMonth: String = "",
    @SerializedName("expirationYear")
    var expirationYear: String = "",
    @SerializedName("type")
    var type: String = ""
) : Serializable

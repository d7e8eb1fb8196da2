/*
 * Carries the number, expiry and security code of a card to be sent, mapped by Gson to these exact
 * JSON keys.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All four fields are var with empty defaults, so callers can fill them one at a time before
 * serialising.
 */
data class CardInstrumentRequestBean(
    @SerializedName("number")
    var number: String = "",
    @SerializedName("expirationMonth")
    var expirationMonth: String = "",
    @SerializedName("expirationYear")
    var expirationYear: String = "",
    @SerializedName("securityCode")
    var securityCode: String = ""
) : Serializable

/*
 * Wraps a cardNumnerBean under the JSON key "card" for Gson, defaulting to an empty instance.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InstrumebntDetailBean(
    @SerializedName("card")
    var cardNumnerBean: cardNumnerBean = cardNumnerBean())
 : Serializable

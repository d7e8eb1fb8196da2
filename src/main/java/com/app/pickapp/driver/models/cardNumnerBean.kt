/*
 * Holds one card number string that Gson reads from the "number" key.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class cardNumnerBean(
    @SerializedName("number")
    var number: String = ""
) : Serializable

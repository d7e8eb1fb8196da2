package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The card holder's billing details of a payment instrument ("billTo"), the fields the add-card
 * form fills.
 */
data class BillToBean(
    @SerializedName("firstName")
    var firstName: String = "",
    @SerializedName("lastName")
    var lastName: String = "",
    @SerializedName("postalCode")
    var postalCode: String = ""
) : Serializable

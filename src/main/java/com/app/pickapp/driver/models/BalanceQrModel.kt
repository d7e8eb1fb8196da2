package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A QR top-up: its id, the amount and the QR image as Base64 text.
 */
data class BalanceQrModel(
    @SerializedName("nQrId")
    var id: String = "",
    @SerializedName("amount")
    var amount: String = "",
    @SerializedName("qrImage")
    var qrImage: String = ""
) : Serializable

/*
 * Request body whose three beans Gson writes under the JSON keys card, billTo and
 * instrumentIdentifier.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each property defaults to a newly built bean, so none starts out null.
 */
data class PaymentInstrumentRequest(
    @SerializedName("card")
    var CardDetailBean: CardDetailBean = CardDetailBean(),

    @SerializedName("billTo")
    var BillToBean: BillToBean = BillToBean(),

    @SerializedName("instrumentIdentifier")
    var InstrumebntDetailBean: InstrumebntDetailBean = InstrumebntDetailBean()


) : Serializable

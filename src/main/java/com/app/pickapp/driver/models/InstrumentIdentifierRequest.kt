/*
 * Carries a CardInstrumentRequestBean under the JSON key "card", defaulting to a freshly
 * constructed instance.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InstrumentIdentifierRequest(
    @SerializedName("card")
  var CardInstrumentRequestBean: CardInstrumentRequestBean=CardInstrumentRequestBean()
) : Serializable

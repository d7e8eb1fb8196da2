/*
 * Holds a service area name and id, mapped from JSON by Gson.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ServiceAreaModel(
        @SerializedName("vName") val vName: String = "",
        @SerializedName("id") val id: String = ""
) : Serializable {
  /**
   * The string form is vName alone and never includes the id.
   */
  override fun toString(): String {
    return vName
  }
}

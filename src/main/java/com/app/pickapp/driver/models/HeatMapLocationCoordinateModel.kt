/*
 * Holds one heat-map point's longitude and latitude as strings rather than numbers.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HeatMapLocationCoordinateModel(@SerializedName("lng") val lng:String="",@SerializedName("lat") val lat:String="") :
    Serializable

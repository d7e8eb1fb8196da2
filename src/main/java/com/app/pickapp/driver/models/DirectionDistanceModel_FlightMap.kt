/*
 * Holds a route response parsed by Gson: the JSON "data" object becomes routes, and its "paths"
 * array fills steps with one Path each.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class DirectionDistanceModel_FlightMap(
    @SerializedName("data")
    val routes: Data,

    @SerializedName("status")
    val status: String = ""
) : Serializable {
    data class Data(
        @SerializedName("paths")
        val steps: ArrayList<Path> = ArrayList()
    ) : Serializable

    /**
     * Each path carries distance, time, a points string, ETA text and minutes; bbox is nullable
     * and stays null when the JSON has no "bbox" key.
     */
    data class Path(
        @SerializedName("distance")
        val distance: Double,

        @SerializedName("time")
        val time: Long,

        @SerializedName("points" )
        val points : String,

        @SerializedName("ETA_text" )
        val ETA_text : String,

        @SerializedName("minutes" )
        val minutes : Int,

        @SerializedName("bbox")
        val bbox: ArrayList<Double>? = null,
    ) : Serializable

}

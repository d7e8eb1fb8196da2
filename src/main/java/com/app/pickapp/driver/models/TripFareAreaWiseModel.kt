/*
 * Holds one area's fare settings for a car type as Gson reads them from JSON. These cover base
 * fare and distance, time and distance prices, charges, fees, passenger surcharges, currency
 * details and a list of fixed fares. Every scalar value arrives as a String, so callers parse any
 * numbers themselves.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use,
 * and a key missing from the JSON keeps its empty string or empty list. Each SerializedName must
 * match the server key exactly, including dSurgerchargeForPassengersTwo, or that field stays at
 * its default. currencyName and fixedFareData map to the keys CurrencyName and FixedFareData.
 * Java-serializing this object also needs each FixedFareDataModel element to be serializable.
 */
data class TripFareAreaWiseModel(@SerializedName("dSurgechargeForPassengersThree") val dSurgechargeForPassengersThree: String = "",
                                 @SerializedName("dServiceTax") val dServiceTax: String = "",
                                 @SerializedName("dWaitingChargePerMin") val dWaitingChargePerMin: String = "",
                                 @SerializedName("isEnablePassengerCount") val isEnablePassengerCount: String = "",
                                 @SerializedName("dBaseKM") val dBaseKM: String = "",
                                 @SerializedName("dPricePerKM") val dPricePerKM: String = "",
                                 @SerializedName("dConversionRate") val dConversionRate: String = "",
                                 @SerializedName("dPricePerMin") val dPricePerMin: String = "",
                                 @SerializedName("CurrencyName") val currencyName: String = "",
                                 @SerializedName("vCurrencyCode") val vCurrencyCode: String = "",
                                 @SerializedName("dBaseFare") val dBaseFare: String = "",
                                 @SerializedName("vSymbol") val vSymbol: String = "",
                                 @SerializedName("dSurgechargeForPassengerOne") val dSurgechargeForPassengerOne: String = "",
                                 @SerializedName("dSurgerchargeForPassengersTwo") val dSurgerchargeForPassengersTwo: String = "",
                                 @SerializedName("nAreaId") val nAreaId: String = "",
                                 @SerializedName("dSurgechargeForPassengersFour") val dSurgechargeForPassengersFour: String = "",
                                 @SerializedName("nCarTypeId") val nCarTypeId: String = "",
                                 @SerializedName("dAdminFees") val dAdminFees: String = "",
                                 @SerializedName("nFareType") val nFareType: String = "",
                                 @SerializedName("FixedFareData") val fixedFareData: List<FixedFareDataModel> = ArrayList()) : Serializable

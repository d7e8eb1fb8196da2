/*
 * Holds one trip's details as Gson parses them from JSON, with every value (amounts, counts, ids
 * and flags alike) kept as a String. Each @SerializedName annotation sets the JSON key that its
 * property reads from. A property can be renamed in Kotlin as long as its annotation string still
 * matches the key, as DistanceFare and DistanceFareKM already map to lowercase-first properties.
 * Implementing Serializable lets a whole instance be written out and restored through Java
 * serialization.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TripDetailModel(
    @SerializedName("dSurgeCharge")
    val dSurgeCharge: String = "",
    @SerializedName("nTripType")
    val nTripType: String = "",
    @SerializedName("vCabType")
    val vCabType: String = "",
    @SerializedName("nRating")
    val nRating: String = "",
    @SerializedName("dRideTimeCharge")
    val dRideTimeCharge: String = "",
    @SerializedName("dCancelAmount")
    val dCancelAmount: String = "",
    @SerializedName("dServiceTaxAmount")
    val dServiceTaxAmount: String = "",
    @SerializedName("nActualTime")
    val nActualTime: String = "",
    @SerializedName("dBaseFare")
    val dBaseFare: String = "",
    @SerializedName("dDiscountAmount")
    val dDiscountAmount: String = "",
    @SerializedName("dTotalDistance")
    val dTotalDistance: String = "",
    @SerializedName("nCancelBy")
    val nCancelBy: String = "",
    @SerializedName("vPromoCode")
    val vPromoCode: String = "",
    @SerializedName("vRiderName")
    val vRiderName: String = "",
    @SerializedName("vRiderImage")
    val vRiderImage: String = "",
    @SerializedName("nTripStatus")
    val nTripStatus: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("nWaitingTime")
    val nWaitingTime: String = "",
    @SerializedName("vTripCode")
    val vTripCode: String = "",
    @SerializedName("dTotalAmount")
    val dTotalAmount: String = "",
    @SerializedName("dServiceTax")
    val dServiceTax: String = "",
    @SerializedName("dWaitingCharge")
    val dWaitingCharge: String = "",
    @SerializedName("dSurgeChargeAmount")
    val dSurgeChargeAmount: String = "",
    @SerializedName("nEstimateTime")
    val nEstimateTime: String = "",
    @SerializedName("dConversionRate")
    val dConversionRate: String = "",
    @SerializedName("dRFTripAmount")
    val dRFTripAmount: String = "",
    @SerializedName("dTripDateTime")
    val dTripDateTime: String = "",
    @SerializedName("vSymbol")
    val vSymbol: String = "",
    @SerializedName("nRiderId")
    val nRiderId: String = "",
    @SerializedName("nPaymentType")
    val nPaymentType: String = "",
    @SerializedName("dTripAmount")
    val dTripAmount: String = "",
    @SerializedName("dTotalEarning")
    val dTotalEarning: String = "",
    @SerializedName("dDriverCommission")
    val dDriverCommission: String = "",
    @SerializedName("vReview")
    val vReview: String = "",
    @SerializedName("DistanceFare")
    val distanceFare: String = "",
    @SerializedName("DistanceFareKM")
    val distanceFareKM: String = "",
    @SerializedName("dChargebleAmount")
    val dChargebleAmount: String = "",
    @SerializedName("dUseWalletAmount")
    val dUseWalletAmount: String = "",
    @SerializedName("isEnablePassengerCount")
    val isEnablePassengerCount: String = "",
    @SerializedName("nPassengerNumber")
    val nPassengerNumber: String = "",
    @SerializedName("dPassengerSurgeCharge")
    val dPassengerSurgeCharge: String = "",
    @SerializedName("dOnlinePaymentServiceCharge")
    val dOnlinePaymentServiceCharge: String = "",
    @SerializedName("dOnlinePaymentServiceChargeAmount")
    val dOnlinePaymentServiceChargeAmount: String = "",
    @SerializedName("dAdvanceAmount")
    val dAdvanceAmount: String = "",
    @SerializedName("isVendor")
    val isVendor: String = "",

    @SerializedName("dAdminFees")
    val dAdminFees: String = "",
    @SerializedName("dExtraCost")
    val dExtraCost: String = ""

) : Serializable

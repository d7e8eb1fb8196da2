/*
 * Referral payload that pairs the user's referral code with lists of earning history and referred
 * users, parsed from JSON.
 */
package com.app.pickapp.driver.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * The referred-users list reads the capitalised key Referedlist, and both lists default to empty.
 */
data class ReFerralRewardBean(
    @SerializedName("historylist")
    val historylist: ArrayList<RefferalEarningBean> = arrayListOf(),
    @SerializedName("referralcode")
    val referralcode: String = "",
    @SerializedName("Referedlist")
    val referedlist: ArrayList<ReferredUserModel> = arrayListOf()
) : Serializable

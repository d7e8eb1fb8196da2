/*
 * Serializable holder for a payment choice: its type, wallet and card flags, an enterprise id and
 * a minimum wallet balance.
 */
package com.app.pickapp.driver.models

import java.io.Serializable

class PaymentOptionModel(
    var paymentType: String = "",
    var isUseWalleteBalance: Boolean = false,
    var isCardSelected: Boolean = false,
    var enterpriseId: String = "",
    var minimumWalletBalanceRequired: Double = 0.0
):Serializable

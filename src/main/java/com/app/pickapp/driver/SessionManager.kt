/*
 * Replaces the shared PaymentState with a fresh instance and marks it as not initialized again.
 */
package com.app.pickapp.driver

import app.payment.core.PaymentState

/**
 * Forgets the card-payment session (token, request and result) when the screen that held it is
 * left.
 */
object SessionManager {
    fun clear() {
        PaymentState.INSTANCE = PaymentState()
        PaymentState.initialized = false
    }
}

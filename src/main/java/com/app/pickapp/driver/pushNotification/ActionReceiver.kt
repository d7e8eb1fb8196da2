/*
 * Handles the Accept and Reject buttons of ride-request notifications. It reads the action code
 * and trip id from the broadcast and collapses the notification shade. It then sends the matching
 * trip request status to the server through ApiClient, passing the response to an
 * ApiResponseCallback that wraps an AppRestarter.
 */
package com.app.pickapp.driver.pushNotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.network.api.ApiClient
import app.network.api.ApiResponseCallback

class ActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || !intent.hasExtra("action") || !intent.hasExtra("nTripId")) {
            return
        }

        val action = intent.getIntExtra("action", 0)
        val nTripId = intent.getStringExtra("nTripId")!!

        // Dismiss notification bar
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

        // Action 1 sends status "1" and action 2 sends "2"; any other code sends nothing.
        when (action) {
            1 -> {
                ApiClient.initialize(context)
                ApiClient.service!!.updateTripRequestStatus(nTripId, "1").enqueue(
                        ApiResponseCallback(AppRestarter(context))
                )
            }
            2 -> {
                ApiClient.initialize(context)
                ApiClient.service!!.updateTripRequestStatus(nTripId, "2").enqueue(
                        ApiResponseCallback(AppRestarter(context))
                )
            }
        }
    }
}

package com.app.pickapp.driver.pushNotification

import android.content.Context
import android.content.Intent
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Restarts the app only on success; session expiry, errors and no-internet are ignored.
 */
class AppRestarter(val context: Context): ResultCallback {
    override fun onSuccess(data: JsonElement, message: String) {
        val packageManager = context.packageManager
        // Throws if the package has no launcher activity.
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)!!
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK ends a running task
        // first, so the app starts afresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(intent)
    }

    override fun onSessionExpired() {
    }

    override fun onError(message: String) {
    }

    override fun onNoInternet() {
    }
}

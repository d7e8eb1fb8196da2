/*
 * Marks the user as logged in, stores the user model as JSON under USER_SESSION in the private
 * AppPreference preferences, and then replaces the login screen with the main screen.
 * PreferenceHolder.preferences is shared state that run assigns before every use.
 */
package app.driver.callbacks

import android.content.Context
import android.content.Intent
import com.app.pickapp.driver.LoginActivity
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.models.UserModel
import com.google.gson.Gson
import app.ui.feedback.PreferenceHolder
import app.util.ArithmeticHelper

/**
 * Saves the login session locally and opens the main screen.
 */
class LoginSessionSaver(
    private val activity: LoginActivity,
    private val userModel: UserModel
) : Runnable {

    override fun run() {
        PreferenceHolder.preferences =
            activity.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

        val editor = PreferenceHolder.preferences!!.edit()
        editor!!.putBoolean("IS_LOGGED_IN", true)
        editor.apply()

        PreferenceHolder.preferences =
            activity.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

        ArithmeticHelper.putString(
            PreferenceHolder.preferences,
            "USER_SESSION",
            Gson().toJson(userModel)
        )

        activity.startActivity(
            Intent(activity, MainActivity::class.java)
        )

        // The login activity is finished after the main one starts, so Back does not return to
        // login.
        activity.finish()
    }
}

/*
 * Stores and reads session data in the private SharedPreferences file "AppPreference": the user
 * model as Gson JSON, the last location as two decimal strings, the auth token and the language
 * code. Every method opens the same file and also records it in PreferenceHolder.preferences
 * before reading or writing. Writes go through apply(), which updates the in-memory values at once
 * and writes to disk in the background, so later reads in the same process see the new values.
 */
package app.ui.feedback

import android.content.Context
import android.content.SharedPreferences
import com.app.pickapp.driver.models.UserModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AppPreferences {
    //////USER DETAILS//////////
    fun saveUserSession(context: Context, userModel: UserModel) {
        val sharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences

        // The whole UserModel is turned into one JSON string under USER_SESSION, and
        // getUserSession turns it back with Gson.
        val userData = Gson().toJson(userModel)
        val editor = sharedPreferences.edit()
        editor.putString("USER_SESSION", userData)
        editor.apply()
    }


    fun getUserSession(context: Context): UserModel {
        var userData = UserModel()
        val sharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        // A missing key falls back to the default, so the !! does not throw here, and the fresh
        // UserModel() created above is returned unchanged.
        val `object` = sharedPreferences.getString("USER_SESSION", "")!!
        if (`object`.isNotEmpty()) {
            // The string is read a second time instead of reusing `object`, and both reads return
            // the same stored JSON.
            userData = Gson().fromJson(
                sharedPreferences.getString("USER_SESSION", ""),
                object : TypeToken<UserModel?>() {}.type
            )
        }
        return userData
    }

    fun isLoggedIn(context: Context): Boolean {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        // Returns false when IS_LOGGED_IN has never been stored in this file.
        return sharedPreferences.getBoolean("IS_LOGGED_IN", false)
    }


    //////APP COMMON DETAILS//////////
    fun saveLocation(context: Context, lat: Double, lng: Double) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        val editor = sharedPreferences.edit()
        editor.putString("LATITUDE", lat.toString())
        editor.apply()
        // The longitude goes through a second handle and editor on the same file with its own
        // apply, so the two keys are written as separate edits.
        val longitudePreferences: SharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = longitudePreferences
        val longitudeEditor = longitudePreferences.edit()
        longitudeEditor.putString("LONGITUDE", lng.toString())
        longitudeEditor.apply()
    }

    fun getLastLocation(context: Context): LatLng {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        // When nothing has been saved, the "0.00" default parses to 0.0, so an unsaved location
        // comes back as LatLng(0.0, 0.0).
        var latitude: Double = sharedPreferences.getString("LATITUDE", "0.00")!!.toDouble()

        val longitudePreferences: SharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = longitudePreferences
        var longitude: Double = longitudePreferences.getString("LONGITUDE", "0.00")!!.toDouble()
        return LatLng(latitude, longitude)
    }

    fun saveAuthToken(context: Context, token: String) {
        // The stored value already carries the scheme prefix, so the token abc is saved as "Bearer
        // abc".
        val tokenFine = "Bearer $token"
        val sharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        val editor = sharedPreferences.edit()
        editor.putString("AUTH_TOKEN", tokenFine)
        editor.apply()
    }


    //////DEFAULT LANGUAGE//////////
    fun saveLanguageCode(context: Context, languageCode: String) {
        val sharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences = sharedPreferences
        val editor = sharedPreferences.edit()
        editor.putString("APK_LANGUAGE_CODE", languageCode)
        editor.apply()
        // Also updates AppInfo.languageCode in memory right after the write is queued.
        AppInfo.languageCode = languageCode
    }
}

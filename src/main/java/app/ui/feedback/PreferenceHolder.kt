package app.ui.feedback

import android.content.SharedPreferences

/**
 * This class holds preference object.
 */
object PreferenceHolder {
    /**
     * Every AppPreferences method sets this. It is null until one of them runs.
     */
    var preferences: SharedPreferences? = null
}

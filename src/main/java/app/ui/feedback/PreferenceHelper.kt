/*
 * Compares version strings by exact text equality, so "1.0" and "1.0.0" count as different; the
 * installed versionName is read from PackageManager on every call.
 */
package app.ui.feedback

import android.content.Context

/** The installed version as the version gate compares it with the server's. */
object PreferenceHelper {
    fun isSameVersion(installed: String, server: String) = installed == server

    /** versionName of the installed package; "0.0" when it can't be read. */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0"

    /** No version is stored in the preferences, so the saved version is the installed one. */
    fun getSavedVersion(context: Context) = getAppVersion(context)
}

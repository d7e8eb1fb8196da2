/*
 * Holds process-wide mutable values in a Kotlin object, so every screen reads and writes the same
 * copy and nothing here survives a process restart. The string fields start empty and are filled
 * at runtime by other code, so readers must cope with empty values until then.
 */
package app.ui.feedback

import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.AppLanguageModel
import com.app.pickapp.driver.models.Country

/**
 * App-wide state: device details sent with the app-version check, values the home response
 * hands on (support number, CyberSource org), the device fingerprint, and the built-in country
 * and language lists the spinners show.
 */
object AppInfo {
    var deviceModel = ""
    var deviceOs = ""
    var apiBaseUrl = ""
    var appVersion = ""

    /** Set by MerchantIdSetter once device profiling ends; sent when a card is added. */
    var deviceFingerprint = ""

    /** The same value under the name the home response's profiling check reads. */
    val orgKey get() = deviceFingerprint

    /**
     * Null rather than empty until a number is supplied, so callers need a null check before
     * showing or dialling it.
     */
    var supportNumber: String? = null

    /** CyberSource org id from the home response; "1" in cyberSourceProduction means production. */
    var cyberSourceOrgId = ""
    var cyberSourceProduction = ""

    /** Language of the app's texts ("en" or "es"). */
    var languageCode = "en"

    /** Spinner positions index this array, so its order is the order shown. */
    val countries = arrayOf(
        Country("BO", "Bolivia", "+591", R.drawable.flag_bo),
        Country("IN", "India", "+91", R.drawable.flag_in)
    )

    /** The first entry is the default language. */
    val languages = arrayListOf(
        AppLanguageModel("English", "en"),
        AppLanguageModel("Español", "es")
    )

    /** The same languages under short names, for a narrow spinner. */
    val fallbackLanguages = arrayListOf(
        AppLanguageModel("EN", "en"),
        AppLanguageModel("ES", "es")
    )
}

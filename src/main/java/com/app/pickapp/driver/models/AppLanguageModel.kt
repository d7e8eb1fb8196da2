/*
 * One selectable language, with its name and code; it is Serializable so it can be put in an
 * Intent or Bundle.
 */
package com.app.pickapp.driver.models

import java.io.Serializable

data class AppLanguageModel(
    val language: String = "",
    val languageCode: String = ""
) : Serializable {
    /** The spinners show the language's name. */
    override fun toString(): String = language
}

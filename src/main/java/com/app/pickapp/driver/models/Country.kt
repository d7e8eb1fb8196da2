/*
 * Describes a country for selection, shows it as dial code plus name, and can act as a comparator
 * that sorts countries by name.
 */
package com.app.pickapp.driver.models

import android.text.TextUtils

import java.io.Serializable
import java.util.Comparator

data class Country(
    var code: String,
    var name: String,
    var dialCode: String,
    var flag: Int
    ) : Serializable, Comparator<Country> {
    /**
     * For example, dialCode "+1" and name "Canada" give "+1 - Canada".
     */
    override fun toString(): String {
        return dialCode+" - "+name
    }

    /**
     * Ignores the receiver's own fields, so any instance can serve as the comparator.
     */
    override fun compare(s1: Country, s2: Country): Int {
        // Compares trimmed names case-sensitively, for example "India" before "Japan"; if either
        // name is empty, the pair counts as equal and returns 0.
        return if (!TextUtils.isEmpty(s1.name) && !TextUtils.isEmpty(s2.name)) {
            s1.name.trim().toString().compareTo(s2.name.trim().toString())
        } else 0
    }
}

/*
 * Number and input helpers built on format(String). Every amount overload multiplies by a rate,
 * turns the product into a string and re-parses it into a fixed two-decimal pattern with English
 * symbols, so output never uses a locale comma. The many named wrappers are aliases with no
 * behaviour of their own. The validators are plain regex checks, and the nested AmountInputFilter
 * tests the whole edited text of a field against a digits pattern.
 */
package app.ui.feedback

import android.text.InputFilter
import android.text.Spanned
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Amounts as the screens show them: two decimals with '.' whatever the device locale, converted
 * by the trip's or session's rate and prefixed by its currency symbol; plus the input rules of
 * the sign-up and password forms.
 */
object CurrencyFormatter {
    /** "12.5" gives "12.50"; text that is not a number is returned as it is. */
    fun format(value: String): String = try {
        // DecimalFormat's default HALF_EVEN rounding turns "0.125" into "0.12", not "0.13".
        DecimalFormat("0.00", DecimalFormatSymbols(Locale.ENGLISH)).format(value.toDouble())
    } catch (e: NumberFormatException) {
        value
    }

    /**
     * amount 12.4, symbol "Bs%20" and rate "3" give "Bs 37.20". The symbol's "%20" is a space, and
     * a blank rate counts as 1.
     */
    fun format(amount: Double, symbol: String, rate: String): String {
        // A non-blank rate that is not a number throws NumberFormatException here; this overload
        // does not catch it.
        val ratio = if (rate.isBlank()) 1.0 else rate.toDouble()
        // Only the literal "%20" is replaced; any other escape in the symbol is left as it is.
        return symbol.replace("%20", " ") + format((amount * ratio).toString())
    }

    fun formatAmount(amount: Double, symbol: String, rate: String) = format(amount, symbol, rate)

    fun formatAdvance(amount: Double, symbol: String, rate: String) = format(amount, symbol, rate)

    fun formatTotalFare(amount: Double, symbol: String, rate: String) = format(amount, symbol, rate)

    fun formatWithConversion(amount: Double, symbol: String, rate: String) = format(amount, symbol, rate)

    fun formatDistance(distance: String) = format(distance)

    fun roundAmount(amount: String) = format(amount)

    /** An amount as the server takes it: two decimals. */
    fun AmountInputFilter(amount: String) = format(amount)

    /** Names, colours and plate numbers: anything but blank. */
    fun isValidName(name: String) = name.isNotBlank()

    /** 7 to 15 digits. */
    fun isValidMobile(mobile: String) = mobile.trim().matches(Regex("\\d{7,15}"))

    /** 8 to 16 characters, none of them blank. */
    fun isValidPassword(password: String) = password.matches(Regex("\\S{8,16}"))

    /** Lets an amount field take at most [digitsBefore] digits before the point and [digitsAfter] after it. */
    class AmountInputFilter(digitsBefore: Int, digitsAfter: Int) : InputFilter {
        // For 5 and 2 the pattern is \d{0,5}(\.\d{0,2})?, which accepts "", "12345", "12." and
        // "3.14" but rejects "3.141" and "123456".
        private val pattern = Regex("\\d{0,$digitsBefore}(\\.\\d{0,$digitsAfter})?")

        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            // Builds the field's text as it would be after the edit (kept prefix, inserted slice,
            // kept suffix), so deletions, whose slice is empty, are checked too.
            val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            // Returning null keeps the edit as typed; returning "" drops the inserted text and
            // leaves the field unchanged.
            return if (pattern.matches(result)) null else ""
        }
    }
}

/**
 * Extension form of the password check, so callers can write text.isValidPassword().
 */
fun String.isValidPassword() = CurrencyFormatter.isValidPassword(this)

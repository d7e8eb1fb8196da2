/*
 * Parses date text under English rules and reprints it in the output pattern using the mutable
 * locale. Month and day names therefore follow the app language, while server input is always read
 * the same way. Any text that fails to parse passes through unchanged.
 */
package app.ui.feedback

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** Turns the server's date texts into the patterns the screens show, in the app's language. */
object DateFormatter {
    /** Set with the app's language; month and day names follow it. */
    var locale: Locale = Locale.ENGLISH

    /** A date that does not match [inPattern] is returned as it is. */
    fun format(date: String, inPattern: String, outPattern: String): String = try {
        val parsed = SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date)
        if (parsed == null) date else SimpleDateFormat(outPattern, locale).format(parsed)
    } catch (e: ParseException) {
        date
    }

    fun formatDate(date: String, inPattern: String, outPattern: String) = format(date, inPattern, outPattern)
}

/*
 * Groups an edited field's characters in fours by inserting spaces after each block, so typed
 * "12345678" becomes "1234 5678".
 */
package app.ui.feedback

import android.text.Editable
import android.text.TextWatcher

class CardNumberFormatWatcher : TextWatcher {
    var isFormatting = false
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
        // The flag stops the watcher reacting to its own inserts, and text already over 16
        // characters is left as it is.
        if (isFormatting || s.length > 16) return
        isFormatting = true

        // The length is re-read on each pass, as inserting spaces grows the text
        var i = 4
        while (i < s.length) {
            if (s.toString()[i] != ' ') {
                s.insert(i, " ")
            }
            // Stepping by 5 skips the four characters of a block plus its space, landing on
            // indexes 4, 9 and 14.
            i += 5
        }
        isFormatting = false
    }
}

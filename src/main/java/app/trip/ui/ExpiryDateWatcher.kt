/*
 * Keeps the expiry field in MM/YYYY shape: when typing makes the text three characters long, a
 * slash goes in before the third one, and when deleting leaves three characters, the trailing one
 * is dropped. onTextChanged records in the shared isDeleting flag whether characters were removed,
 * and afterTextChanged reads it.
 */
package app.trip.ui

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.app.pickapp.driver.R
import kotlin.jvm.internal.Ref

/** Adds or removes the slash after the two month digits of the expiry date. */
class ExpiryDateWatcher(private val isDeleting: Ref.BooleanRef,
    private val fragment: AddCardFragment
) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, removed: Int, added: Int) {
        val chars = "char=$s start=$start removed=$removed added=$added"
        isDeleting.element = removed != 0
    }

    override fun afterTextChanged(s: Editable) {
        val text: String = s.toString()
        var len = text.length
        val sb: StringBuilder = StringBuilder(text)
        var pos = 0
        if (len > 0) {
            // Typing "081" becomes "08/1"; backspacing "08/1" to "08/" becomes "08". The rewritten
            // text has length 4 or 2, so the nested callback from setText leaves it alone, and the
            // cursor is moved to the end.
            if (len == 3) {
                if (isDeleting.element) {
                    pos = len - 1
                    sb.deleteCharAt(pos)
                } else {
                    pos = len - 1
                    sb.insert(pos, "/")
                }
                (fragment.findCachedView(R.id.edtExpiryDate) as AppCompatEditText).setText(sb)
                (fragment.findCachedView(R.id.edtExpiryDate) as AppCompatEditText).setSelection(
                    (fragment.findCachedView(R.id.edtExpiryDate) as AppCompatEditText).text.toString().length
                )
            }
        }
    }
}

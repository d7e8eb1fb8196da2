/*
 * A numeric text field capped at four characters that calls one listener with the text whenever it
 * becomes exactly four characters long.
 */
package com.app.pickapp.driver.utils

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Entry of the 4-digit code sent by SMS; the listener is told as soon as all 4 digits are in.
 */
class PinEntryView(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var pinEnteredListener: ((String) -> Unit)? = null

    /** The digits entered so far. */
    val inputValue: String get() = text?.toString() ?: ""

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length cap refuses a fifth digit, so the field can reach the full length but never
        // pass it.
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Also fires for text set by code, and again after a digit is deleted and retyped;
                // with no listener, nothing happens.
                if (s != null && s.length == PIN_LENGTH) pinEnteredListener?.invoke(s.toString())
            }
        })
    }

    fun setOnPinEnteredListener(listener: (String) -> Unit) {
        // A later call replaces the earlier listener.
        pinEnteredListener = listener
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}

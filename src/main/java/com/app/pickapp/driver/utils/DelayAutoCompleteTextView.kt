/*
 * Defers the auto-complete filter step: each filter request is stored and rescheduled on the main
 * thread, and the real filtering runs only when no newer request arrives within the delay.
 */
package com.app.pickapp.driver.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An auto-complete field that filters only once typing has paused for the set delay, so a
 * search runs once per pause instead of once per key.
 */
class DelayAutoCompleteTextView(context: Context, attrs: AttributeSet? = null) :
    AppCompatAutoCompleteTextView(context, attrs) {
    private var autoCompleteDelay = DEFAULT_DELAY
    private val handler = Handler(Looper.getMainLooper())
    private var pendingText: CharSequence? = null
    private var pendingKey = 0
    /**
     * Reads the stored text and key when it runs, so only the last request of a burst is filtered.
     */
    private val filterRunnable = Runnable { super.performFiltering(pendingText, pendingKey) }

    /**
     * A run that is already posted keeps the delay it was scheduled with.
     */
    fun setAutoCompleteDelay(delayMillis: Int) {
        autoCompleteDelay = delayMillis
    }

    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        pendingText = text
        pendingKey = keyCode
        // Cancelling the pending run before posting restarts the countdown: keys typed 200 ms
        // apart with the 750 ms default give one filter, 750 ms after the last key.
        handler.removeCallbacks(filterRunnable)
        handler.postDelayed(filterRunnable, autoCompleteDelay.toLong())
    }

    companion object {
        const val DEFAULT_DELAY = 750
    }
}

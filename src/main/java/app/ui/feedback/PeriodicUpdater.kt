package app.ui.feedback

import android.os.Handler
import android.os.Looper

/**
 * Repeats uiUpdater on the main thread until stop removes the pending tick.
 */
class PeriodicUpdater(
    uiUpdater: Runnable,
    intervalMillis: Long
) {
    val handler = Handler(Looper.getMainLooper())
    var tickRunnable: Runnable? = object : Runnable {
        override fun run() {
            // Run the UI update, then schedule the next one with the current interval
            uiUpdater.run()
            // Reads the interval on each tick, so changing it affects the next delay.
            handler.postDelayed(this, this@PeriodicUpdater.intervalMillis)
        }
    }

    var intervalMillis: Long = 5000

    init {
        this.intervalMillis = intervalMillis
    }

    /**
     * Stop updating the UI
     */
    @Synchronized
    fun stop() {
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable!!)
        }
    }
}

/*
 * When run, clears the owning HomeFragment's isRefreshing flag.
 */
package app.trip.ui

internal class ResetFlagRunnable(private val owner: HomeFragment) : Runnable {
    override fun run() {
        owner.isRefreshing = false
    }
}

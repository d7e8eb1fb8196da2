/*
 * Runnable that copies paging state from an earlier trips response into the TripHistoryFragment
 * when it runs: whether more pages exist, and the next offset.
 */
package app.trip.ui

import app.network.api.ApiResponse

class DelayedTripsUpdate(
    private val owner: TripHistoryFragment,
    private val source: ApiResponse
) : Runnable {
    override fun run() {
        // Only "true", in any letter case, means more pages. Example: pageSize "10" moves offset
        // 20 to 30.
        owner.hasMorePages = source.pagination.continueToken?.lowercase() == "true"
        if (owner.hasMorePages) {
            // A missing limit adds nothing to the offset, and a limit that is not a number throws
            // NumberFormatException.
            owner.currentOffset += (source.pagination.limit ?: "0").toInt()
        }
    }
}

package com.app.pickapp.driver

import android.location.Location

/**
 * No-op location callback for callers that only need updates started.
 */
object LocationIgnorer : (Location) -> Unit {
    override fun invoke(p1: Location) = Unit
}

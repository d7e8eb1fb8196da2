/*
 * Location callback that accepts each fix and discards it without acting.
 */
package com.app.pickapp.driver

import android.location.Location

object LocationIgnorer : (Location) -> Unit {
    override fun invoke(location: Location) = Unit
}

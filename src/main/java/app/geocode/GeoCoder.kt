/*
 * Reverse-geocodes a latitude and longitude on a background thread with Android's Geocoder and
 * reports the outcome to a callback on the UI thread as status, value and message. Both methods
 * take the same path: check that a Geocoder is present, ask for at most one address, then read one
 * field from the first result. A missing Geocoder or an IOException reports NO_INTERNET, no
 * address or a blank field reports ERROR, and a non-empty field reports SUCCESS. Whichever of
 * value or message is not used is passed as an empty string.
 */
package app.geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import app.network.api.ResponseStatus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.IOException
import java.util.Locale

object GeoCoder {
    /**
     * Yields the first formatted address line of the nearest match, for example a street line, or
     * an error status.
     */
    fun lookupAddress(
        context: Context,
        latitude: Double,
        longitude: Double,
        resultCallback: (ResponseStatus, String, String) -> Unit?
    ) {
        // getFromLocation blocks while it resolves, so the lookup runs off the main thread and
        // only the callback is posted back through uiThread.
        doAsync {
            if (Geocoder.isPresent()) {
                val gcd = Geocoder(context, Locale.getDefault())
                try {
                    // A limit of 1 means only addresses[0] is ever read; a null list and an empty
                    // list both take the ERROR branch below.
                    val addresses: MutableList<Address>? = gcd.getFromLocation(latitude, longitude, 1)
                    if (addresses?.isNotEmpty() == true) {
                        val address = addresses[0]
                        if (address.getAddressLine(0).isNullOrEmpty()){
                            uiThread {
                                resultCallback.invoke(ResponseStatus.ERROR, "", "Unable to get address for this lat-long!")
                            }
                        } else {
                            uiThread {
                                resultCallback.invoke(ResponseStatus.SUCCESS, address.getAddressLine(0), "")
                            }
                        }
                    } else {
                        // Number of Address is 0
                        uiThread {
                            resultCallback.invoke(ResponseStatus.ERROR, "", "Unable to get address for this lat-long!")
                        }
                    }
                } catch (ex: IOException) {
                    // The failure is mapped to NO_INTERNET, the same status used when no Geocoder
                    // exists at all.
                    ex.printStackTrace()
                    uiThread {
                        resultCallback.invoke(ResponseStatus.NO_INTERNET, "", "Unable connect to GeoCoder!")
                    }
                }
            } else {
                // Geocoder not present
                uiThread {
                    resultCallback.invoke(ResponseStatus.NO_INTERNET, "", "Unable connect to GeoCoder!")
                }
            }
        }
    }

    /**
     * Same flow as lookupAddress, but the value returned is the address's two-letter country code,
     * such as "US".
     */
    fun lookupCountryCode(
        context: Context,
        latitude: Double,
        longitude: Double,
        resultCallback: (ResponseStatus, String, String) -> Unit?
    ) {
        doAsync {
            if (Geocoder.isPresent()) {
                val gcd = Geocoder(context, Locale.getDefault())
                try {
                    val addresses: MutableList<Address>? = gcd.getFromLocation(latitude, longitude, 1)
                    if (addresses?.isNotEmpty() == true) {
                        val address = addresses[0]
                        if (address.countryCode.isNullOrEmpty()){
                            uiThread {
                                resultCallback.invoke(ResponseStatus.ERROR, "", "Unable to get country code for this lat-long!")
                            }
                        } else {
                            uiThread {
                                resultCallback.invoke(ResponseStatus.SUCCESS, address.countryCode, "")
                            }
                        }
                    } else {
                        // Number of Address is 0
                        uiThread {
                            // The no-result message here names the address, not the country code,
                            // so callers get the same text as from lookupAddress.
                            resultCallback.invoke(ResponseStatus.ERROR, "", "Unable to get address for this lat-long!")
                        }
                    }
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    uiThread {
                        resultCallback.invoke(ResponseStatus.NO_INTERNET, "", "Unable connect to GeoCoder!")
                    }
                }
            } else {
                // Geocoder not present
                uiThread {
                    resultCallback.invoke(ResponseStatus.NO_INTERNET, "", "Unable connect to GeoCoder!")
                }
            }
        }
    }
}

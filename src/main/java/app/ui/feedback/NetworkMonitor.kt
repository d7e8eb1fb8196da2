/*
 * Offers connectivity helpers: a static check of whether the active network is both available and
 * connected, and a shared NetworkCallback object whose overrides only call the base
 * implementations before returning.
 */
package app.ui.feedback

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

object NetworkMonitor {
    /**
     * JvmStatic lets Java callers call NetworkMonitor.isNetworkConnected(context) directly,
     * without going through INSTANCE.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        try {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network yields false; otherwise isAvailable and isConnected must both be
            // true.
            return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isAvailable && cm.activeNetworkInfo!!.isConnected
        } catch (ex: Exception) {
            // Any exception, such as the service cast failing, is printed and then reported as not
            // connected.
            ex.printStackTrace()
        }
        return false
    }

    // The debug messages below are built but not logged
    @JvmField
    val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
            }
        }

}

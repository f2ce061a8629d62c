/*
 * Exposes the default network as a cold flow: each collector gets the current state at once, then
 * its own callback registration that lasts until its collection ends. distinctUntilChanged drops a
 * state equal to the one just emitted.
 */
package net.zennorel.data.source.local

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import network.ConnectionState

/**
 * Follows the device's default network: Connected, with whether it reaches the internet, or
 * Disconnected.
 */
class NetworkManager(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun observeNetworkState(): Flow<ConnectionState> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                trySend(ConnectionState.Connected(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)))
            }

            override fun onLost(network: Network) {
                trySend(ConnectionState.Disconnected)
            }
        }
        // The state at the start, before the first callback
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A null active network yields null capabilities and so Disconnected. The callback may
        // soon report the same state, which the filter then drops.
        trySend(
            if (capabilities == null) ConnectionState.Disconnected
            else ConnectionState.Connected(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
        )
        connectivityManager.registerDefaultNetworkCallback(callback)
        // awaitClose keeps the flow open and unregisters the callback when the collector cancels,
        // so no callback outlives its collector.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}

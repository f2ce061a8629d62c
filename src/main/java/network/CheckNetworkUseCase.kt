/*
 * Wraps NetworkManager so callers get its network-state stream by invoking the use case.
 */
package network

import net.zennorel.data.source.local.NetworkManager

class CheckNetworkUseCase(
    private val networkManager: NetworkManager
) {

    /**
     * The device's connection state, again each time it changes.
     */
    operator fun invoke() = networkManager.observeNetworkState()
}

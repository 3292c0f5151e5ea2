package com.example.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Follows the default network: checkCurrentConnectivity answers now, and isOnline emits the state
 * and every change that the callback registered by start() reports until stop().
 */
class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val online = MutableStateFlow(checkCurrentConnectivity())
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun checkCurrentConnectivity(): Boolean {
        val manager = connectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun start() {
        if (callback != null) return
        online.value = checkCurrentConnectivity()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                online.value = true
            }

            override fun onLost(network: Network) {
                online.value = false
            }

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                online.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        callback = networkCallback
    }

    fun stop() {
        val networkCallback = callback ?: return
        callback = null
        runCatching { connectivityManager?.unregisterNetworkCallback(networkCallback) }
    }

    fun isOnline(): Flow<Boolean> = online.asStateFlow()
}

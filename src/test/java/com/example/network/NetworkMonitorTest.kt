/*
 * This test drives NetworkMonitor through Robolectric's shadow ConnectivityManager. It checks the
 * one-off connectivity check, the flow from isOnline that follows the registered network callback,
 * and that stop unregisters that callback.
 */
package com.example.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.example.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun `isOnline gives the state, then each change of the default network, until stop`() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Offline is set before the monitor exists, so the one-off check must report false.
        Screen.setOnline(false)
        val monitor = NetworkMonitor(RuntimeEnvironment.getApplication())
        assertFalse(monitor.checkCurrentConnectivity())
        monitor.stop()
        // Online is set before start, so isOnline's first value is true.
        Screen.setOnline(true)
        monitor.start()
        val seen = mutableListOf<Boolean>()
        // The Unconfined dispatcher runs the collector inside each callback call, so seen is up to
        // date as soon as each call returns.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { monitor.isOnline().collect { seen += it } }

        // single fails unless start registered exactly one callback.
        val callback = shadowOf(manager).networkCallbacks.single()
        val network = manager.activeNetwork!!
        callback.onLost(network)
        callback.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance())
        callback.onCapabilitiesChanged(
            network,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            },
        )
        // onLost and capabilities without internet both mean offline, yet seen holds a single
        // false for the two.
        assertEquals(listOf(true, false, true), seen)

        monitor.stop()
        // stop must unregister the callback that start registered.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
        collecting.cancel()
    }
}

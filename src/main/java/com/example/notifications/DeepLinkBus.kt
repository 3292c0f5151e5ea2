/*
 * Holds two app-wide observable slots: a pending navigation target and the incoming call whose
 * banner is showing. Collectors always see the latest value, and null means none.
 */
package com.example.notifications

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object DeepLinkBus {
    private val _pendingTarget = MutableStateFlow<NavigationTarget?>(null)
    val pendingTarget: StateFlow<NavigationTarget?> = _pendingTarget.asStateFlow()

    private val _activeIncomingCall = MutableStateFlow<IncomingCallInfo?>(null)
    val activeIncomingCall: StateFlow<IncomingCallInfo?> = _activeIncomingCall.asStateFlow()

    fun emitNavigation(target: NavigationTarget) { _pendingTarget.value = target }
    /**
     * A StateFlow replays its value to new collectors, so a target stays pending until it is
     * consumed.
     */
    fun consumeNavigation() { _pendingTarget.value = null }

    fun showInAppCallBanner(info: IncomingCallInfo) { _activeIncomingCall.value = info }
    fun clearInAppCallBanner() { _activeIncomingCall.value = null }
}

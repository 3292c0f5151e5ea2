/*
 * Navigation request carried by DeepLinkBus: a URL, optional incoming-call details and its
 * creation time.
 */
package com.example.notifications

data class NavigationTarget(
    val url: String,
    val isIncomingCall: Boolean = false,
    val callerName: String? = null,
    val callId: String? = null,
    val timestampMillis: Long = System.currentTimeMillis(),
)

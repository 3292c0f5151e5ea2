/*
 * Holds one immutable snapshot of the main screen: connectivity, page load progress, navigation
 * and error state, attachment sheet, notification rationale, incoming call and snackbar text,
 * defaulting to a fresh screen at the configured site URL.
 */
package com.example.ui

import com.example.config.AppConfig
import com.example.notifications.IncomingCallInfo

data class MainUiState(
    val currentUrl: String = AppConfig.siteUrl,
    val isOnline: Boolean = true,
    val loadProgress: Int = 0,
    val isRefreshing: Boolean = false,
    val canGoBack: Boolean = false,
    val pageError: com.example.webview.WebViewPageError? = null,
    val showAttachmentSheet: Boolean = false,
    val showNotificationRationale: Boolean = false,
    val incomingCall: IncomingCallInfo? = null,
    val snackbarMessage: String? = null
)

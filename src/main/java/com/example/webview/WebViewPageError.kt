package com.example.webview

/**
 * A main-frame load failure; failingUrl lets retry and "open in browser" target the page that
 * failed rather than the last requested one.
 */
data class WebViewPageError(
    val description: String,
    val failingUrl: String,
)

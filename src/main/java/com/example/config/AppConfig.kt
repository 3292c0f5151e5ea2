package com.example.config

import com.example.BuildConfig
import java.net.URI
import org.json.JSONObject

/**
 * The app's settings, taken from BuildConfig, and the rules that turn an address from an intent,
 * the page or a push into a URL the WebView may load. BuildConfig ships "YOUR_…" placeholders
 * until the real values are filled in.
 */
object AppConfig {
    val siteUrl: String = BuildConfig.SITE_URL
    val oneSignalAppId: String = BuildConfig.ONESIGNAL_APP_ID

    // A scheme is letters followed by a colon; "host:8080" is a port, not a scheme.
    private val schemePrefix = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:(?!\\d)")

    fun isOneSignalConfigured(): Boolean = !isPlaceholder(oneSignalAppId)

    fun isSiteConfigured(url: String): Boolean = !isPlaceholder(url) && toWebUrl(url.trim()) != null

    /**
     * Example: "/chat/1" becomes siteUrl's "https://host/chat/1", "example.org" becomes
     * "https://example.org", and "javascript:…", "mailto:…" or an address without a host give null.
     */
    fun normalizeUrl(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null
        val candidate = when {
            trimmed.startsWith("/") -> runCatching { URI(siteUrl).resolve(trimmed).toString() }.getOrNull()
            !schemePrefix.containsMatchIn(trimmed) -> "https://$trimmed"
            else -> trimmed
        }
        return candidate?.let(::toWebUrl)
    }

    /** The push's own "url" first, then its launch URL, then the site. */
    fun resolveNotificationUrl(launchUrl: String?, data: JSONObject?): String =
        data?.optText("url")?.let(::normalizeUrl)
            ?: launchUrl?.let(::normalizeUrl)
            ?: siteUrl

    private fun isPlaceholder(value: String): Boolean = value.isBlank() || value.contains("YOUR_")

    private fun toWebUrl(candidate: String): String? {
        val uri = runCatching { URI(candidate) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase()
        if ((scheme != "http" && scheme != "https") || uri.host.isNullOrBlank()) return null
        return uri.toString()
    }
}

/**
 * A push data field as text, "" when it is missing or a JSON null; optString alone turns a JSON
 * null into the text "null".
 */
fun JSONObject.optText(name: String): String = if (isNull(name)) "" else optString(name)

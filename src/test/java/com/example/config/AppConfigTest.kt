/*
 * These tests check AppConfig's URL helpers with plain inputs, without an Android test runner.
 * They expect normalizeUrl to turn a raw string into a usable web address or null.
 * resolveNotificationUrl picks a push's target from its data and launch URL, falling back to the
 * site, and the configured checks reject placeholders.
 */
package com.example.config

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppConfigTest {
    @Test
    fun `normalizeUrl resolves paths on the site, adds https, and keeps only web URLs with a host`() {
        // Surrounding spaces are trimmed, and a path starting with "/" is placed on the site's
        // host.
        assertEquals("https://webapp.example/chat/1", AppConfig.normalizeUrl(" /chat/1 "))
        assertEquals("https://example.org/a", AppConfig.normalizeUrl("example.org/a"))
        // "host:" followed by a port is not taken as a scheme, so https is added in front.
        assertEquals("https://host:8080/x", AppConfig.normalizeUrl("host:8080/x"))
        assertEquals("http://example.org", AppConfig.normalizeUrl("http://example.org"))
        // Each of these gives null: blanks, non-web schemes, a scheme with no host, and a host
        // containing a space.
        for (raw in listOf("", " ", "javascript:alert(1)", "mailto:a@b.org", "ftp://example.org", "https://", "https://a b.org")) {
            assertNull(raw, AppConfig.normalizeUrl(raw))
        }
    }

    @Test
    fun `only a usable web address or app id without a placeholder counts as configured`() {
        assertTrue(AppConfig.isSiteConfigured(AppConfig.siteUrl))
        for (url in listOf("", "https://YOUR_SITE_URL", "not a url", "ftp://example.org")) {
            assertFalse(url, AppConfig.isSiteConfigured(url))
        }
        // BuildConfig ships the YOUR_ONESIGNAL_APP_ID placeholder.
        assertFalse(AppConfig.isOneSignalConfigured())
    }

    @Test
    fun `a push opens its data url, else its launch url, else the site`() {
        assertEquals(
            "https://webapp.example/c/2",
            AppConfig.resolveNotificationUrl("https://other.org", JSONObject().put("url", "/c/2")),
        )
        // A data URL that normalizeUrl rejects falls through to the launch URL.
        assertEquals(
            "https://other.org",
            AppConfig.resolveNotificationUrl("https://other.org", JSONObject().put("url", "javascript:x")),
        )
        // A JSON null in "url" is treated as missing, not as the text "null".
        assertEquals(
            "https://other.org",
            AppConfig.resolveNotificationUrl("https://other.org", JSONObject().put("url", JSONObject.NULL)),
        )
        // With no data and a launch URL that is not a web address, the site URL is the answer.
        assertEquals(AppConfig.siteUrl, AppConfig.resolveNotificationUrl("mailto:a@b.org", null))
    }
}

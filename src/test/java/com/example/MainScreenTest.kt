/*
 * Covers MainActivity's two start-up screens: a real site URL loads in a WebView with the
 * AndroidBridge interface and a progress bar tied to load progress, while a placeholder site URL
 * shows the setup screen and creates no WebView. tearDown also undoes mockkObject so the replaced
 * siteUrl does not reach other tests.
 */
package com.example

import com.example.config.AppConfig
import io.mockk.every
import io.mockk.mockkObject
import io.mockk.unmockkAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun tearDown() {
        Screen.close()
        unmockkAll()
    }

    @Test
    fun `a configured site loads in the WebView with the bridge, and the bar shows while it loads`() {
        Screen.setOnline(true)
        val activity = Screen.startMain()
        val webView = shadowOf(activity.webViewRef!!)
        assertEquals(AppConfig.siteUrl, webView.lastLoadedUrl)
        assertTrue(webView.getJavascriptInterface("AndroidBridge") != null)
        assertFalse(Screen.hasTag("page_progress_bar"))

        // Progress 45 shows the bar and 100 hides it, so the bar shows only while a load is
        // incomplete.
        webView.webChromeClient.onProgressChanged(activity.webViewRef, 45)
        Screen.settle()
        assertTrue(Screen.hasTag("page_progress_bar"))
        webView.webChromeClient.onProgressChanged(activity.webViewRef, 100)
        Screen.settle()
        assertFalse(Screen.hasTag("page_progress_bar"))
    }

    @Test
    fun `a placeholder site shows the setup screen with OneSignal off, and no WebView`() {
        mockkObject(AppConfig)
        // mockkObject lets siteUrl be replaced for this test alone.
        every { AppConfig.siteUrl } returns "https://YOUR_SITE_URL"
        val activity = Screen.startMain()
        assertTrue(Screen.texts().containsAll(listOf(
            activity.getString(R.string.setup_title),
            activity.getString(R.string.setup_badge_onesignal_off),
        )))
        assertNull(activity.webViewRef)
    }
}

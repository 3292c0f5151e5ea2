/*
 * These tests call the JavaScript bridge object that MainActivity registers in its WebView, as the
 * page would. They check that login, tags and logout reach OneSignal only while AppConfig reports
 * it configured. They also check that ringing a call posts a notification and shows the
 * DeepLinkBus banner, and that a dismiss by id removes both.
 */
package com.example.webview

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import com.example.LiveDeskApplication
import com.example.Screen
import com.example.config.AppConfig
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallInfo
import com.example.notifications.IncomingCallNotifier.notificationIdFor
import com.onesignal.OneSignal
import io.mockk.every
import io.mockk.mockkObject
import io.mockk.unmockkAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page's part: calls on the bridge that MainActivity registered in its WebView. */
@RunWith(RobolectricTestRunner::class)
class WebAppJsBridgePushTest {
    private val app = RuntimeEnvironment.getApplication() as LiveDeskApplication

    @After
    fun tearDown() {
        Screen.close()
        unmockkAll()
    }

    /**
     * Sets the network online, starts MainActivity and takes the object registered under
     * JS_BRIDGE_NAME from the shadow WebView.
     */
    private fun bridge(): WebAppJsBridge {
        Screen.setOnline(true)
        return shadowOf(Screen.startMain().webViewRef!!).getJavascriptInterface(JS_BRIDGE_NAME) as WebAppJsBridge
    }

    /**
     * Restubs the mocked AppConfig, so one test can switch OneSignal on and off between calls.
     */
    private fun configured(on: Boolean) = every { AppConfig.isOneSignalConfigured() } returns on

    @Test
    fun `the page logs in, tags and logs out through OneSignal only while it is configured`() {
        // The mock and its stubs must be in place before onCreate, so that the app initialises
        // OneSignal.
        mockkObject(AppConfig)
        configured(true)
        every { AppConfig.oneSignalAppId } returns "5eb5a37e-b458-11e3-ac11-000c2940e62c"
        app.onCreate()
        val bridge = bridge()
        bridge.login("  alice ")
        // Blank ids and the strings "null" and "undefined" are ignored, so the trimmed "alice"
        // remains.
        listOf(" ", "null", "undefined").forEach(bridge::login)
        bridge.setTag("plan", "pro")
        // Runs the looper so the SDK's queued work finishes before it is checked.
        Screen.settle()
        assertEquals("alice", OneSignal.User.externalId)
        assertEquals("alice", bridge.getExternalId())
        assertEquals("pro", OneSignal.User.getTags()["plan"])
        assertNull(bridge.getSubscriptionId())

        // While unconfigured, the bridge drops login and logout: OneSignal still holds "alice",
        // and getExternalId gives null.
        configured(false)
        bridge.login("bob")
        bridge.logout()
        Screen.settle()
        assertEquals("alice", OneSignal.User.externalId)
        assertNull(bridge.getExternalId())

        configured(true)
        bridge.logout()
        Screen.settle()
        // Once configured again, logout clears the external id to an empty string.
        assertEquals("", OneSignal.User.externalId)
    }

    @Test
    fun `the page rings a call with notification and banner, and dismisses them`() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        val bridge = bridge()
        // The caller name is padded and the URL is relative, to show that the bridge trims the
        // name and resolves the path on the site.
        fun ring(callId: String) = bridge.onIncomingCall(callId, " Eve ", "/calls/$callId").also { Screen.settle() }

        ring("c1")
        assertNotNull(posted.getNotification(notificationIdFor("c1")))
        assertEquals(IncomingCallInfo("c1", "Eve", "${AppConfig.siteUrl}/calls/c1"), DeepLinkBus.activeIncomingCall.value)
        bridge.dismissIncomingCall("c1")
        Screen.settle()
        assertNull(posted.getNotification(notificationIdFor("c1")))
        assertNull(DeepLinkBus.activeIncomingCall.value)

        ring("c2")
        // A null call id clears only the banner, and the notification for c2 stays posted.
        bridge.dismissIncomingCall(null)
        Screen.settle()
        assertNull(DeepLinkBus.activeIncomingCall.value)
        assertNotNull(posted.getNotification(notificationIdFor("c2")))
    }
}

/*
 * These tests check how the app handles OneSignal pushes. Robolectric plays the Android system and
 * MockK stands in for AppConfig and the SDK's events. startConfigured makes OneSignal count as
 * configured, grants notification permission and runs the application's onCreate again. It then
 * returns the SDK's lifecycle service, and the tests deliver received, foreground and opened
 * events through it. posted reads the shadow NotificationManager, so a test can look up a posted
 * notification by notificationIdFor. tearDown closes the activities, removes the mocks and empties
 * DeepLinkBus's target and banner, so no test starts with another test's state.
 */
package com.example

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import com.example.config.AppConfig
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallInfo
import com.example.notifications.IncomingCallNotifier.notificationIdFor
import com.onesignal.OneSignal
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationWillDisplayEvent
import com.onesignal.notifications.internal.generation.INotificationGenerationProcessor
import com.onesignal.notifications.internal.lifecycle.INotificationLifecycleService
import io.mockk.every
import io.mockk.mockk
import io.mockk.mockkObject
import io.mockk.mockkStatic
import io.mockk.unmockkAll
import io.mockk.verify
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's part is played through its own lifecycle service, which calls what the app registered. */
@RunWith(RobolectricTestRunner::class)
class PushListenersTest {
    private val app = RuntimeEnvironment.getApplication() as LiveDeskApplication
    /**
     * A getter rather than a stored value, so each read fetches the shadow of the current
     * NotificationManager.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The app id that the mocked AppConfig hands out, which initWithContext is later checked
     * against.
     */
    private val appId = "5eb5a37e-b458-11e3-ac11-000c2940e62c"

    @After
    fun tearDown() {
        // Screen.close runs the looper after closing the activities, so work they left queued
        // still runs while the mocks are in place.
        Screen.close()
        unmockkAll()
        DeepLinkBus.consumeNavigation()
        DeepLinkBus.clearInAppCallBanner()
    }

    /**
     * AppConfig must be mocked before onCreate runs, because onCreate reads it to decide whether
     * to start OneSignal. Without the granted permission the call notifications would not be
     * posted.
     */
    private fun startConfigured(): INotificationLifecycleService {
        mockkObject(AppConfig)
        every { AppConfig.isOneSignalConfigured() } returns true
        every { AppConfig.oneSignalAppId } returns appId
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Robolectric has already created the application once, so this second onCreate is the one
        // that sees the mocked configuration.
        app.onCreate()
        return OneSignal.getService()
    }

    /**
     * A relaxed mock returns defaults for every member that is not stubbed here. Only the data and
     * the push id are given, and the push id is "n0" unless a test sets one.
     */
    private fun push(data: String, id: String = "n0") = mockk<IDisplayableMutableNotification>(relaxed = true) {
        every { additionalData } returns JSONObject(data)
        every { notificationId } returns id
    }

    private fun received(data: String, id: String = "n0") = mockk<INotificationReceivedEvent>(relaxed = true) {
        every { context } returns app
        every { notification } returns push(data, id)
    }

    @Test
    fun `the app start creates both channels and starts OneSignal only when it is configured`() {
        // mockkStatic keeps OneSignal's real behaviour while recording calls, so the first
        // onCreate is checked with the shipped, unconfigured settings. That run must neither
        // initialise OneSignal nor touch Notifications.
        mockkStatic(OneSignal::class)
        app.onCreate()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("chat_messages"))
        assertNotNull(manager.getNotificationChannel("incoming_calls"))
        verify(exactly = 0) { OneSignal.initWithContext(any(), any<String>()) }
        verify(exactly = 0) { OneSignal.Notifications }

        // With the mocked configuration the real initWithContext runs, so the SDK ends up
        // initialised.
        startConfigured()
        verify { OneSignal.initWithContext(app, appId) }
        assertTrue(OneSignal.isInitialized)
    }

    @Test
    fun `a call push in the background becomes the call notification, other pushes keep the default`() {
        val sdk = startConfigured()
        val chat = received("""{"type":"chat"}""")
        sdk.externalRemoteNotificationReceived(chat)
        // A push whose type is not a call keeps the SDK's default display, and the app posts
        // nothing of its own.
        verify(exactly = 0) { chat.preventDefault() }
        assertTrue(posted.allNotifications.isEmpty())

        val call = received("""{"type":"Incoming_Call","call_id":"c1","caller_name":"Eve"}""")
        sdk.externalRemoteNotificationReceived(call)
        verify { call.preventDefault() }
        // The call push is taken over: the default is prevented and the app's own notification is
        // posted on incoming_calls, under the id derived from call_id.
        assertEquals("incoming_calls", posted.getNotification(notificationIdFor("c1")).channelId)

        // JSON nulls count as missing: the push's own id and the default caller name stand in.
        sdk.externalRemoteNotificationReceived(received("""{"type":"call","call_id":null,"caller_name":null}""", "n5"))
        // "android.text" is the key of Notification.EXTRA_TEXT. The notification id comes from the
        // push id "n5" because call_id was null.
        val text = posted.getNotification(notificationIdFor("n5")).extras.getString("android.text")
        assertEquals(app.getString(R.string.default_caller_name), text)
    }

    @Test
    fun `a call push in the foreground shows the call notification and the banner instead of the default`() {
        val sdk = startConfigured()
        // Through the SDK's own processing, with MainActivity on screen (it waits 30 s on a prevented push).
        Screen.startMain()
        // The payload in the SDK's wire form: "i" carries the push id and "a" the app's data. It
        // is nested as a JSON string under "custom".
        val custom = JSONObject().put("i", "n9").put("a", JSONObject("""{"type":"call","call_id":"c9","caller_name":"Zed"}"""))
        // processNotificationData suspends, so it is run to completion here.
        runBlocking {
            OneSignal.getService<INotificationGenerationProcessor>()
                .processNotificationData(app, 9, JSONObject().put("custom", "$custom"), false, System.currentTimeMillis() / 1000)
        }
        // Runs the main looper so the posting and the banner's composition finish before anything
        // is checked.
        Screen.settle()
        assertNotNull(posted.getNotification(notificationIdFor("c9")))
        assertTrue(Screen.texts().containsAll(listOf("Incoming call", "Zed", "Answer", "Decline")))

        // The foreground listener is called directly here with a mocked event instead of through
        // the SDK.
        val event = mockk<INotificationWillDisplayEvent>(relaxed = true) {
            // A JSON null caller falls back to the push's title.
            every { notification } returns push("""{"type":"call","call_id":"c2","caller_name":null,"url":"/calls/c2"}""")
                .also { every { it.title } returns "Bob" }
        }
        sdk.externalNotificationWillShowInForeground(event)
        verify { event.preventDefault() }
        assertNotNull(posted.getNotification(notificationIdFor("c2")))
        // The banner's URL is the push's relative "url" joined to the site URL. The caller comes
        // from the title, because caller_name was null.
        val banner = IncomingCallInfo("c2", "Bob", "${AppConfig.siteUrl}/calls/c2")
        assertEquals(banner, DeepLinkBus.activeIncomingCall.value)
    }

    @Test
    fun `tapping a push emits its target and opens MainActivity with its extras`() {
        val sdk = startConfigured()
        fun tap(id: String, launchUrl: String, data: String): List<Any?> {
            val custom = JSONObject().put("i", id).put("u", launchUrl).put("a", JSONObject(data))
            // Clears the previous tap's target so the wait below only ends on this tap's target.
            DeepLinkBus.consumeNavigation()
            // A real started activity is handed to the SDK as the one the notification was opened
            // from.
            val shown = Robolectric.buildActivity(Activity::class.java).setup().get()
            runBlocking { sdk.notificationOpened(shown, JSONArray().put(JSONObject().put("custom", "$custom"))) }
            // The SDK calls the click listeners from its own thread through the main looper.
            repeat(300) { if (DeepLinkBus.pendingTarget.value == null) Thread.sleep(10).also { Screen.settle(10) } }
            // Fails with a null error if no target arrived after up to 300 polls of 10 ms each.
            val target = DeepLinkBus.pendingTarget.value!!
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            // Listed in the same order as the target's fields, so one comparison checks that the
            // intent and the emitted target agree.
            val extras = listOf(
                intent.getStringExtra("extra_target_url"), intent.getBooleanExtra("extra_is_incoming_call", false),
                intent.getStringExtra("extra_caller_name"), intent.getStringExtra("extra_call_id"),
            )
            assertEquals(listOf(target.url, target.isIncomingCall, target.callerName, target.callId), extras)
            // The launch URL opens in the app, so the SDK opens no browser for it.
            assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW })
            return extras
        }
        val callUrl = "${AppConfig.siteUrl}/calls/c3"
        // For a call push the data's relative "url", resolved on the site, wins over the launch
        // URL, and the caller and call id ride along.
        assertEquals(
            listOf(callUrl, true, "Ann", "c3"),
            tap("n1", "https://other.example/x", """{"type":"call","call_id":"c3","caller_name":"Ann","url":"/calls/c3"}"""),
        )
        // JSON nulls in the data leave the launch URL in charge, and a chat push carries no call
        // flag, caller or call id.
        assertEquals(listOf("https://other.example/x", false, null, null), tap("n2", "https://other.example/x", """{"type":"chat","url":null,"caller_name":null,"call_id":null}"""))
    }
}

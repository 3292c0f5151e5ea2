/*
 * Checks how MainActivity turns a launch extra, a call notification's Answer intent and the in-app
 * call banner into a loaded URL. ring posts a notification and a banner for the same call, so each
 * answer path can be checked to clear both. assertAnswered bundles the expected outcome: the call
 * URL loaded, volume keys on the voice-call stream, no notification left and no active call on
 * DeepLinkBus. setUp grants the notification permission so the notifier can post.
 */
package com.example

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import com.example.config.AppConfig
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallInfo
import com.example.notifications.IncomingCallNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read to get the posted notifications and their content intents.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        Screen.setOnline(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = Screen.close()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) = Screen.startMain(intent)

    private fun loaded(activity: MainActivity) = shadowOf(activity.webViewRef).lastLoadedUrl

    private fun callUrl(callId: String) = "https://webapp.example/call/$callId"

    /** Posts the call notification and banner; returns the notification's Answer intent. */
    private fun ring(callId: String): Intent {
        IncomingCallNotifier.showIncomingCall(app, callId, "Ann", callUrl(callId))
        DeepLinkBus.showInAppCallBanner(IncomingCallInfo(callId, "Ann", callUrl(callId)))
        // single() also asserts exactly one notification is posted; savedIntent is the Intent
        // inside its PendingIntent, which the tests deliver as if it were tapped.
        return shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
    }

    private fun assertAnswered(activity: MainActivity, callId: String) {
        assertEquals(callUrl(callId), loaded(activity))
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(DeepLinkBus.activeIncomingCall.value)
    }

    @Test
    fun `a launch target becomes the start URL, an unusable one leaves the site URL`() {
        val launch = { url: String -> start(Intent(app, MainActivity::class.java).putExtra("extra_target_url", url)) }
        // A javascript: target is ignored and the site URL loads; a host given without a scheme
        // loads with https.
        assertEquals(AppConfig.siteUrl, loaded(launch("javascript:alert(1)")))
        assertEquals("https://example.org/help", loaded(launch("example.org/help")))
    }

    @Test
    fun `answering a call, into the running app or at launch, loads it on the call stream and clears notification and banner`() {
        val controller = Screen.launch()
        val running = controller.get()
        // newIntent delivers the answer to an already running activity, as a tap while the app is
        // open would.
        controller.newIntent(ring("c1"))
        Screen.settle()
        assertAnswered(running, "c1")
        // Once the answer is consumed, no pending target remains on the bus.
        assertNull(DeepLinkBus.pendingTarget.value)

        // Launching with the Answer intent covers the cold-start path.
        val launched = Screen.launch(ring("c2"))
        assertAnswered(launched.get(), "c2")
        // A rotation keeps the answered launch intent, but not its power over a newer call's banner.
        DeepLinkBus.showInAppCallBanner(IncomingCallInfo("c5", "Bo", callUrl("c5")))
        launched.recreate()
        Screen.settle()
        // After recreation c5 must still be the active call.
        assertEquals("c5", DeepLinkBus.activeIncomingCall.value?.callId)
    }

    @Test
    fun `the call banner shows the caller, Accept loads the call and Decline only dismisses it`() {
        val activity = start()
        ring("c3")
        Screen.settle()
        assertTrue("Ann" in Screen.texts())
        Screen.click(activity.getString(R.string.incoming_call_answer))
        assertAnswered(activity, "c3")

        ring("c4")
        Screen.settle()
        Screen.click(activity.getString(R.string.incoming_call_decline))
        // Declining keeps the previously answered call page loaded.
        assertEquals(callUrl("c3"), loaded(activity))
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(DeepLinkBus.activeIncomingCall.value)
        assertFalse("Ann" in Screen.texts())
    }
}

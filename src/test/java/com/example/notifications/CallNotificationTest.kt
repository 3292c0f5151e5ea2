/*
 * These tests post incoming-call notifications through IncomingCallNotifier and inspect them in
 * the shadow NotificationManager. They cover the notification's channel, text and two actions, the
 * Answer intent's extras, the Decline path through CallActionReceiver, dismissal, and posting when
 * permission is denied. Notification permission is granted before each test, and each lookup goes
 * through notificationIdFor with the call id.
 */
package com.example.notifications

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.example.MainActivity
import com.example.R
import com.example.Screen
import com.example.notifications.IncomingCallNotifier.notificationIdFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun grant() = shadowOf(app).grantPermissions(POST_NOTIFICATIONS)

    /**
     * Posts a call and reads it back by the id derived from the call id. It gives null when
     * nothing was posted.
     */
    private fun show(callId: String, caller: String = "Eve"): Notification? {
        IncomingCallNotifier.showIncomingCall(app, callId, caller, "https://webapp.example/calls/$callId")
        return posted.getNotification(notificationIdFor(callId))
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun `a call rings on incoming_calls with Answer opening MainActivity and Decline for the receiver`() {
        val call = show("c1")!!
        assertEquals(listOf("incoming_calls", "Eve"), listOf(call.channelId, call.text()))
        // Answer is the first action and Decline the second.
        val (answer, decline) = call.actions
        assertEquals(app.getString(R.string.incoming_call_answer), "${answer.title}")
        // The Answer PendingIntent opens an activity, and savedIntent is the intent it would
        // launch.
        val opened = shadowOf(answer.actionIntent).also { assertTrue(it.isActivityIntent) }.savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // Besides the call's data, the intent carries the id of the notification it came from.
        assertEquals(
            listOf("https://webapp.example/calls/c1", true, "Eve", "c1", notificationIdFor("c1")),
            with(IncomingCallNotifier) {
                listOf(
                    opened.getStringExtra(EXTRA_TARGET_URL), opened.getBooleanExtra(EXTRA_IS_INCOMING_CALL, false),
                    opened.getStringExtra(EXTRA_CALLER_NAME), opened.getStringExtra(EXTRA_CALL_ID),
                    opened.getIntExtra(EXTRA_NOTIFICATION_ID, -1),
                )
            },
        )
        assertEquals(app.getString(R.string.incoming_call_decline), "${decline.title}")
        val declined = shadowOf(decline.actionIntent).also { assertTrue(it.isBroadcastIntent) }.savedIntent
        assertEquals(CallActionReceiver::class.java.name, declined.component?.className)

        // A blank caller name falls back to the default caller name.
        assertEquals(app.getString(R.string.default_caller_name), show("c2", " ")!!.text())
        IncomingCallNotifier.dismissByNotificationId(app, notificationIdFor("c1"))
        assertNull(posted.getNotification(notificationIdFor("c1")))

        // Without the permission nothing is posted, so show returns null.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        assertNull(show("c3"))
    }

    @Test
    fun `Decline cancels the call by its notification id, else by its call id, and clears the banner`() {
        val call = show("c1")!!
        DeepLinkBus.showInAppCallBanner(IncomingCallInfo("c1", "Eve", "https://webapp.example/calls/c1"))
        // Sends the Decline action, and settle lets CallActionReceiver run on the main looper.
        call.actions[1].actionIntent.send()
        Screen.settle()
        assertNull(posted.getNotification(notificationIdFor("c1")))
        assertNull(DeepLinkBus.activeIncomingCall.value)

        show("c2")
        // This broadcast carries only the call id and no notification id, yet it still cancels the
        // notification, whose id derives from the call id.
        app.sendBroadcast(
            Intent(app, CallActionReceiver::class.java)
                .setAction(CallActionReceiver.ACTION_DECLINE_CALL)
                .putExtra(IncomingCallNotifier.EXTRA_CALL_ID, "c2"),
        )
        Screen.settle()
        assertNull(posted.getNotification(notificationIdFor("c2")))
    }
}

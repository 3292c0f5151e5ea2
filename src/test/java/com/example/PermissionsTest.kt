/*
 * Tests runtime permissions around the WebView: the notification prompt at first launch, the page
 * asking through the bridge, and getUserMedia requests. Prompts are answered by feeding the
 * prompt's result intent back with answer(), whose booleans map to 0 for granted and -1 for
 * denied, in the order asked. assertPageTold checks that the last evaluated JavaScript dispatches
 * the notification result event with the given flag. Request is a PermissionRequest that records
 * whether grant or deny was called.
 */
package com.example

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.webkit.PermissionRequest
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import com.example.webview.WebAppJsBridge
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private lateinit var activity: MainActivity
    private val webView get() = shadowOf(activity.webViewRef!!)
    /**
     * The last permission prompt the activity asked for, or null if none.
     */
    private val asked get() = shadowOf(activity).lastRequestedPermission

    @Before
    fun start() {
        Screen.setOnline(true)
        activity = launch()
    }

    private fun launch() = Screen.startMain().also {
        Thread.sleep(600) // the launch prompt's 500 ms delay runs in real time
        Screen.settle()
    }

    @After
    fun tearDown() = Screen.close()

    private fun answer(vararg granted: Boolean) {
        // Permission prompts show up as activities started for a result; answer replies to the
        // latest one.
        val prompt = shadowOf(activity).nextStartedActivityForResult.intent
        val results = granted.map { if (it) 0 else -1 }.toIntArray()
        // The grant array goes under the extra key the prompt returns its results in, so the
        // activity reads it as an ordinary permissions result.
        val reply = Intent(prompt).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
        shadowOf(activity).receiveResult(prompt, RESULT_OK, reply)
        Screen.settle()
    }

    private fun assertPageTold(granted: Boolean) = assertTrue(webView.lastEvaluatedJavascript
        .contains("'androidNotificationPermissionResult', { detail: { granted: $granted }"))

    private class Request(private val wanted: Array<String>) : PermissionRequest() {
        // Stays null until grant is called; a cancelled request must leave it null and denied
        // false.
        var granted: List<String>? = null
        var denied = false
        override fun getOrigin() = Uri.EMPTY
        override fun getResources() = wanted
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { denied = true }
    }

    @Test
    fun `getUserMedia gets only the allowed resources, else a denial and snackbar, and nothing once cancelled`() {
        // Answers the launch notification prompt first, so the next prompt answered is the media
        // one.
        answer(false)
        val chrome = webView.webChromeClient
        val call = Request(arrayOf(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE))
        chrome.onPermissionRequest(call)
        // Page resources map to Android permissions in order: audio to RECORD_AUDIO, video to
        // CAMERA.
        assertArrayEquals(arrayOf(RECORD_AUDIO, CAMERA), asked.requestedPermissions)
        answer(true, false)
        // With the microphone allowed and the camera refused, only the audio resource is granted
        // to the page, and audio mode switches to communication.
        assertEquals(listOf(RESOURCE_AUDIO_CAPTURE), call.granted)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, activity.getSystemService(AudioManager::class.java)!!.mode)

        val refused = Request(arrayOf(RESOURCE_AUDIO_CAPTURE))
        chrome.onPermissionRequest(refused)
        answer(false)
        // Refusing every asked permission denies the request and shows the microphone snackbar.
        assertTrue(refused.denied)
        assertTrue(activity.getString(R.string.mic_permission_denied) in Screen.texts())

        val cancelled = Request(arrayOf(RESOURCE_AUDIO_CAPTURE))
        chrome.onPermissionRequest(cancelled)
        chrome.onPermissionRequestCanceled(cancelled)
        answer(true)
        // A request cancelled before the answer arrives gets neither grant nor deny.
        assertEquals(null to false, cancelled.granted to cancelled.denied)
    }

    @Test
    fun `first launch asks for notifications once, the answer reaches the page, and a new launch does not ask`() {
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), asked.requestedPermissions)
        answer(true)
        assertPageTold(true)
        // After the first answer, a new launch asks for nothing.
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun `the page's request shows the rationale, Allow opens settings or the prompt, a held permission answers at once`() {
        answer(true)
        val bridge = webView.getJavascriptInterface("AndroidBridge") as WebAppJsBridge
        fun pageAsks(): Boolean {
            bridge.requestNotificationPermission()
            Screen.settle()
            return activity.getString(R.string.permission_notifications_title) in Screen.texts()
        }
        fun tap(button: Int) = Screen.click(activity.getString(button))

        assertTrue(pageAsks())
        tap(R.string.permission_not_now)
        // Not now answers the page with false without any system prompt.
        assertPageTold(false)
        assertTrue(pageAsks())
        tap(R.string.permission_allow)
        // While no rationale is due, Allow opens the app's notification settings rather than a
        // prompt.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        assertTrue(pageAsks())
        tap(R.string.permission_allow)
        // Once a rationale is due, Allow brings up the system prompt, and denying it tells the
        // page false.
        answer(false)
        assertPageTold(false)

        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // With the permission held, the page's request skips the rationale and is answered true at
        // once.
        assertFalse(pageAsks())
        assertPageTold(true)
    }
}

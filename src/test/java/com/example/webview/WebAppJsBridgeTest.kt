/*
 * These tests call the bridge that MainActivity hands to its WebView. They check its answers about
 * the native app, OneSignal configuration and notification permission, and its saving of base64
 * data URLs into Downloads. The results show up in the shadow content resolver and as texts on
 * screen. bridge sets activity, which later steps use for its resolver, strings and services.
 */
package com.example.webview

import android.Manifest
import android.app.NotificationManager
import android.provider.MediaStore
import com.example.MainActivity
import com.example.R
import com.example.Screen
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebAppJsBridgeTest {
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = Screen.close()

    /** The object that MainActivity's WebView hands to the page. */
    private fun bridge(): WebAppJsBridge {
        Screen.setOnline(true)
        activity = Screen.startMain()
        return shadowOf(activity.webViewRef!!).getJavascriptInterface(JS_BRIDGE_NAME) as WebAppJsBridge
    }

    @Test
    fun `queries answer native, the OneSignal setting, and the permission with notifications enabled`() {
        val bridge = bridge()
        assertTrue(bridge.isNativeApp())
        // False because the build's OneSignal app id is still a placeholder.
        assertFalse(bridge.isOneSignalConfigured())
        assertFalse(bridge.isNotificationPermissionGranted())
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(bridge.isNotificationPermissionGranted())
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // With notifications disabled the answer is false even though the permission is granted.
        assertFalse(bridge.isNotificationPermissionGranted())
    }

    @Test
    fun `saveBase64File writes the decoded file into Downloads and shows the result, or the failure`() {
        val bridge = bridge()
        val resolver = shadowOf(activity.contentResolver)
        val written = ByteArrayOutputStream()
        // The system's part: the first Downloads entry that the app inserts gets id 1.
        resolver.registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), written)

        // The part after the comma is base64-decoded and written to the inserted Downloads entry.
        bridge.saveBase64File("data:text/plain;base64,aGVsbG8=", "notes.txt", "text/plain")
        Screen.settle()
        assertEquals("hello", written.toString())
        // Exactly one row was inserted, named after the given file name.
        assertEquals("notes.txt", resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(Screen.texts().contains(activity.getString(R.string.download_started)))

        // A data URL with no comma and no payload ends in the failure text.
        bridge.saveBase64File("data:text/plain;base64", "bad.txt", "text/plain")
        Screen.settle()
        assertTrue(Screen.texts().contains(activity.getString(R.string.download_failed)))
    }
}

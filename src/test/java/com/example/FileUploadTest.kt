/*
 * Drives the page's file input through the WebChromeClient file chooser. choose() opens the
 * chooser sheet for a mode and accept types, tap() presses one of its buttons, launched() takes
 * the activity started for a result, and reply() hands a result back. Each value the page's
 * callback receives is appended to received, and each test ends by comparing that list, with null
 * for a cancelled choice. The order matters: a chooser must be open before a button is tapped, and
 * a reply must answer the intent just launched.
 */
package com.example

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.Intent.EXTRA_ALLOW_MULTIPLE
import android.content.Intent.EXTRA_MIME_TYPES
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN
import android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private lateinit var activity: MainActivity
    /**
     * One entry per callback call, in order; a null entry means the page was answered with nothing
     * chosen.
     */
    private val received = mutableListOf<List<Uri>?>()

    @Before
    fun start() {
        Screen.setOnline(true)
        shadowOf(getApplication()).grantPermissions(POST_NOTIFICATIONS) // no launch prompt in the way
        activity = Screen.startMain()
    }

    @After
    fun tearDown() = Screen.close()

    private fun choose(mode: Int, vararg types: String) {
        // Only mode and accept types vary; the other members are fixed at null or false.
        val params = object : FileChooserParams() {
            override fun getMode() = mode
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        }
        val webView = activity.webViewRef!!
        val chrome = shadowOf(webView).webChromeClient
        // Returning true tells the WebView the app will invoke the callback later.
        assertTrue(chrome.onShowFileChooser(webView, { received += it?.toList() }, params))
        Screen.settle()
        // The sheet must list all five options before any is tapped.
        assertTrue(Screen.texts().containsAll(listOf(
            R.string.chooser_title, R.string.chooser_take_photo, R.string.chooser_photo_library,
            R.string.chooser_browse_files, R.string.chooser_cancel,
        ).map(activity::getString)))
    }

    private fun tap(button: Int) = Screen.click(activity.getString(button))

    private fun launched() = shadowOf(activity).nextStartedActivityForResult.intent

    private fun reply(intent: Intent, code: Int, data: Intent? = null) {
        shadowOf(activity).receiveResult(intent, code, data)
        Screen.settle()
    }

    @Test
    fun `browse files asks for the page's MIME types or any file, single or multiple, and the pick reaches the page`() {
        choose(MODE_OPEN, "image/png", ".pdf")
        tap(R.string.chooser_browse_files)
        val single = launched()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, single.action)
        // Of the accept types only the MIME type is passed on; the .pdf extension is dropped.
        assertArrayEquals(arrayOf("image/png"), single.getStringArrayExtra(EXTRA_MIME_TYPES))
        assertFalse(single.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false))
        val picked = Uri.parse("content://docs/1")
        reply(single, RESULT_OK, Intent().setData(picked))

        choose(MODE_OPEN_MULTIPLE, ".pdf", "")
        tap(R.string.chooser_browse_files)
        val multiple = launched()
        // With no usable MIME type left, the picker falls back to any file.
        assertArrayEquals(arrayOf("*/*"), multiple.getStringArrayExtra(EXTRA_MIME_TYPES))
        assertTrue(multiple.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false))
        reply(multiple, RESULT_CANCELED)
        // The single pick reaches the page as a one-item list, and the cancelled multiple pick as
        // null.
        assertEquals(listOf(listOf(picked), null), received)
    }

    @Test
    fun `cancel, or dismissing the sheet, answers the page with null`() {
        choose(MODE_OPEN)
        tap(R.string.chooser_cancel)
        choose(MODE_OPEN)
        // Back on the sheet's dialog is the dismiss path; it must also answer null and close the
        // sheet.
        @Suppress("DEPRECATION") ShadowDialog.getLatestDialog().onBackPressed()
        Screen.settle()
        assertFalse(activity.getString(R.string.chooser_title) in Screen.texts())
        // Cancel and dismissal each produced one null, so two entries.
        assertEquals(listOf(null, null), received)
    }

    @Test
    fun `take photo asks for the camera, then captures into a FileProvider URI that reaches the page`() {
        choose(MODE_OPEN, "image/*")
        tap(R.string.chooser_take_photo)
        // The camera permission is asked for before any capture starts.
        val ask = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), ask.requestedPermissions)
        // 0 is PERMISSION_GRANTED; capture is launched only after this result.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(0))
        Screen.settle()
        val capture = launched()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture intent carries an output URI from the app's FileProvider; on RESULT_OK with
        // no data the page receives this URI.
        val photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.aistudio.dailychat.user.fileprovider", photo.authority)
        reply(capture, RESULT_OK)
        assertEquals(listOf(listOf(photo)), received)
    }
}

/*
 * Drives MainActivity through network loss and return, main-frame load errors, the snackbar
 * timeout, back navigation and the activity lifecycle, checking the visible texts and the
 * WebView's shadow. Each test starts through start(), which sets connectivity before launching, so
 * the first screen already reflects it. Load failures come from calling the WebView client's
 * callbacks directly in failLoad, not from loading a page. tearDown closes the screen and drops
 * every mockk mock, so no state carries into the next test.
 */
package com.example

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.example.config.AppConfig
import io.mockk.every
import io.mockk.mockk
import io.mockk.unmockkAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ConnectivityAndLifecycleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of this manager exposes the registered network callbacks, which the tests fire by
     * hand and count to check registration and removal.
     */
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Set by start(); the lifecycle test keeps it to rotate, pause, resume and destroy the same
     * activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Every injected error reports this URL, so the browser and retry checks can tell that the
     * failed page is targeted, not the site URL.
     */
    private val failingUrl = "https://webapp.example/broken"

    @After
    fun tearDown() {
        Screen.close()
        unmockkAll()
    }

    /**
     * online is applied before launch, so false makes the activity start with no network.
     */
    private fun start(online: Boolean = true): MainActivity {
        Screen.setOnline(online)
        controller = Screen.launch()
        return controller.get()
    }

    /** The WebView reporting a failed load of failingUrl. */
    private fun failLoad(activity: MainActivity, mainFrame: Boolean = true) {
        val webView = activity.webViewRef!!
        // The client's error callback is called directly; mainFrame = false models a failed
        // subresource, which the second test expects to leave the screen unchanged.
        shadowOf(webView).webViewClient.onReceivedError(
            webView,
            mockk<WebResourceRequest> { every { isForMainFrame } returns mainFrame; every { url } returns Uri.parse(failingUrl) },
            mockk<WebResourceError> { every { description } returns "net::ERR_FAILED" },
        )
        Screen.settle()
    }

    @Test
    fun `offline before loading shows the offline screen until the network comes back`() {
        val activity = start(online = false)
        val offline = activity.getString(R.string.offline_title)
        assertTrue(Screen.texts().containsAll(listOf(offline, activity.getString(R.string.offline_message))))

        Screen.setOnline(true)
        // Changing the state alone does not refresh the screen; onAvailable is also fired on every
        // registered callback, as when the network returns.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        Screen.settle()
        assertFalse(offline in Screen.texts())
    }

    @Test
    fun `a main-frame error shows its description, opens in the browser, and Retry reloads it once online`() {
        val activity = start()
        val errorTitle = activity.getString(R.string.error_title)
        val offline = activity.getString(R.string.offline_title)
        // A non-main-frame error must not show the error screen; only the main-frame error that
        // follows does.
        failLoad(activity, mainFrame = false)
        assertFalse(errorTitle in Screen.texts())
        failLoad(activity)
        assertTrue(Screen.texts().containsAll(listOf(errorTitle, "net::ERR_FAILED")))

        // A tel: link goes to the dialer instead of failing in the WebView; web links stay.
        val link = { url: String ->
            shadowOf(activity.webViewRef).webViewClient.shouldOverrideUrlLoading(
                activity.webViewRef!!,
                mockk<WebResourceRequest> { every { isForMainFrame } returns true; every { this@mockk.url } returns Uri.parse(url) },
            )
        }
        assertFalse(link("https://webapp.example/faq"))
        // true means the app handled the link itself, here by starting an activity whose data is
        // the tel: URI.
        assertTrue(link("tel:+15550100"))
        assertEquals("tel:+15550100", shadowOf(activity).nextStartedActivity.dataString)

        Screen.click(activity.getString(R.string.open_in_browser))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The browser intent carries the failing URL.
        assertEquals(failingUrl, browser.dataString)

        val retry = activity.getString(R.string.retry_button)
        Screen.setOnline(false)
        Screen.click(retry)
        // Retry while offline does not reload; the offline text then appears twice.
        assertEquals(2, Screen.texts().count { it == offline }) // title and snackbar
        Screen.setOnline(true)
        Screen.click(retry)
        // Once online, Retry loads the failed URL again and the error screen goes away.
        assertEquals(failingUrl, shadowOf(activity.webViewRef).lastLoadedUrl)
        assertFalse(errorTitle in Screen.texts())
    }

    @Test
    fun `a snackbar message shows and is cleared once it times out`() {
        val activity = start()
        activity.viewModel.showSnackbar("Saved")
        Screen.settle()
        assertTrue("Saved" in Screen.texts())
        Thread.sleep(4500) // the snackbar's timeout runs on the real clock (coroutines' default delay)
        Screen.settle()
        assertFalse("Saved" in Screen.texts())
        // The timeout also resets snackbarMessage in the view model state, not only the shown
        // text.
        assertNull(activity.viewModel.uiState.value.snackbarMessage)
    }

    @Test
    fun `back goes back in the WebView history, but not while an error shows`() {
        val activity = start()
        val webView = activity.webViewRef!!
        // canGoBack is forced to true and a finished page is reported before back is pressed, so
        // the activity has history to go back in.
        shadowOf(webView).setCanGoBack(true)
        shadowOf(webView).webViewClient.onPageFinished(webView, AppConfig.siteUrl)
        Screen.settle()
        activity.onBackPressedDispatcher.onBackPressed()
        // Back with history calls goBack exactly once.
        assertEquals(1, shadowOf(webView).goBackInvocations)

        failLoad(activity)
        activity.onBackPressedDispatcher.onBackPressed()
        // While the error screen shows, back does not reach the WebView, so the count stays at
        // one.
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun `the lifecycle pauses, resumes and destroys the WebView and stops the network monitor`() {
        val activity = start()
        val webView = shadowOf(activity.webViewRef)
        // The network monitor has registered a callback once the activity has started.
        assertTrue(shadowOf(connectivity).networkCallbacks.isNotEmpty())
        // A rotation keeps the activity and so the page in its WebView.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = ORIENTATION_LANDSCAPE })
        Screen.settle()
        // assertSame shows the configuration change did not recreate the activity, and the WebView
        // was not destroyed by it.
        assertSame(activity, controller.get())
        assertFalse(webView.wasDestroyCalled())
        controller.pause()
        assertTrue(webView.wasOnPauseCalled())
        assertFalse(webView.wasOnResumeCalled())
        controller.resume()
        assertTrue(webView.wasOnResumeCalled())
        controller.destroy()
        assertTrue(webView.wasDestroyCalled())
        // Destroy both destroys the WebView and leaves no network callback registered.
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}

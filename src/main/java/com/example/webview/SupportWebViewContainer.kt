package com.example.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** Page scripts reach WebAppJsBridge as window.AndroidBridge. */
const val JS_BRIDGE_NAME = "AndroidBridge"

/**
 * A plain holder rather than Compose state: the update block writes it, and that write must not
 * schedule another update pass.
 */
private class LoadedUrl(var value: String? = null)

/**
 * One WebView for the lifetime of this composable. currentUrl is loaded at creation and again
 * only when it changes, so navigation inside the page is not undone by recomposition.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SupportWebViewContainer(
    currentUrl: String,
    onWebViewCreated: (WebView) -> Unit,
    onProgressChanged: (Int) -> Unit,
    onCanGoBackChanged: (Boolean) -> Unit,
    onRefreshingChanged: (Boolean) -> Unit,
    onPageError: (WebViewPageError?) -> Unit,
    onFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams?) -> Boolean,
    onPermissionRequest: (PermissionRequest) -> Unit,
    onPermissionCanceled: (PermissionRequest) -> Unit,
    onRequestNotificationPermission: () -> Unit,
    onShowSnackbar: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clients and the bridge are created once with the WebView, so they call through these
    // to reach the callbacks of the latest composition.
    val latestOnProgressChanged by rememberUpdatedState(onProgressChanged)
    val latestOnCanGoBackChanged by rememberUpdatedState(onCanGoBackChanged)
    val latestOnRefreshingChanged by rememberUpdatedState(onRefreshingChanged)
    val latestOnPageError by rememberUpdatedState(onPageError)
    val latestOnFileChooser by rememberUpdatedState(onFileChooser)
    val latestOnPermissionRequest by rememberUpdatedState(onPermissionRequest)
    val latestOnPermissionCanceled by rememberUpdatedState(onPermissionCanceled)
    val latestOnRequestNotificationPermission by rememberUpdatedState(onRequestNotificationPermission)
    val latestOnShowSnackbar by rememberUpdatedState(onShowSnackbar)
    val loadedUrl = remember { LoadedUrl() }

    AndroidView(
        factory = { context ->
            val webView = WebView(context)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Call audio from WebRTC must start without a tap on the page.
            webView.settings.mediaPlaybackRequiresUserGesture = false
            // Third-party cookies are off by default; embedded content from other origins may need
            // them to keep its session.
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            webView.addJavascriptInterface(
                WebAppJsBridge(
                    context,
                    { latestOnRequestNotificationPermission() },
                    { message -> latestOnShowSnackbar(message) },
                ),
                JS_BRIDGE_NAME,
            )

            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    latestOnRefreshingChanged(true)
                    // A new load starts clean; an error for it arrives after this.
                    latestOnPageError(null)
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    latestOnRefreshingChanged(false)
                    latestOnCanGoBackChanged(view.canGoBack())
                }

                // Links such as tel: and mailto: belong to other apps; the WebView itself can only
                // fail on them and cover the page with the error screen.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val scheme = request.url.scheme?.lowercase()
                    if (!request.isForMainFrame || scheme == "http" || scheme == "https") return false
                    openInExternalBrowser(view.context, request.url)
                    return true
                }

                // Catches history changes that finish no page load, such as pushState.
                override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                    latestOnCanGoBackChanged(view.canGoBack())
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError,
                ) {
                    // Failed subresources (images, scripts, trackers) leave the page usable, so
                    // only the main document shows the error screen.
                    if (!request.isForMainFrame) return
                    latestOnPageError(
                        WebViewPageError(
                            description = error.description?.toString().orEmpty(),
                            failingUrl = request.url.toString(),
                        ),
                    )
                    latestOnRefreshingChanged(false)
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    latestOnProgressChanged(newProgress)
                }

                override fun onShowFileChooser(
                    view: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: WebChromeClient.FileChooserParams?,
                ): Boolean = latestOnFileChooser(filePathCallback, fileChooserParams)

                override fun onPermissionRequest(request: PermissionRequest) {
                    latestOnPermissionRequest(request)
                }

                override fun onPermissionRequestCanceled(request: PermissionRequest) {
                    latestOnPermissionCanceled(request)
                }
            }

            // Loaded here rather than left to update: if the factory ever runs again, the holder
            // already matches currentUrl and update alone would leave the new WebView blank.
            webView.loadUrl(currentUrl)
            loadedUrl.value = currentUrl
            onWebViewCreated(webView)
            webView
        },
        modifier = modifier,
        update = { webView ->
            // A deep link loads its URL in the WebView itself before it becomes currentUrl.
            if (loadedUrl.value != currentUrl) {
                loadedUrl.value = currentUrl
                if (webView.url != currentUrl) webView.loadUrl(currentUrl)
            }
        },
    )
}

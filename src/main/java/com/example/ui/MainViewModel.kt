/*
 * Keeps the main screen's state in one MutableStateFlow and exposes it read-only; each setter
 * replaces a single field through update on a copied snapshot. Beside that flow it holds plain
 * fields for a pending file-chooser callback, its params and a camera output URI, plus a pending
 * WebRTC permission request. A file request starts with openAttachmentSheet, may store a camera
 * URI, and ends with deliverFileChooserResult or cancelFileChooser, both of which answer the
 * callback and clear all three file fields. dismissAttachmentSheet only hides the sheet and leaves
 * the callback waiting.
 */
package com.example.ui

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.lifecycle.ViewModel
import com.example.notifications.IncomingCallInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MainViewModel : ViewModel() {

    /**
     * Only this class writes the flow; collectors see it through uiState.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun setInitialUrl(url: String) {
        // update retries its copy if another setter changed the value meanwhile, so concurrent
        // setters keep each other's fields.
        _uiState.update { it.copy(currentUrl = url) }
    }

    // ── Network ────────────────────────────────────────────────────────────────

    fun updateOnlineStatus(online: Boolean) {
        _uiState.update { it.copy(isOnline = online) }
    }

    // ── WebView state ──────────────────────────────────────────────────────────

    fun updateLoadProgress(progress: Int) {
        // The value is stored as given, with no clamping to a range.
        _uiState.update { it.copy(loadProgress = progress) }
    }

    fun updateRefreshing(refreshing: Boolean) {
        _uiState.update { it.copy(isRefreshing = refreshing) }
    }

    fun updateCanGoBack(canGoBack: Boolean) {
        _uiState.update { it.copy(canGoBack = canGoBack) }
    }

    fun updatePageError(error: com.example.webview.WebViewPageError?) {
        _uiState.update { it.copy(pageError = error) }
    }

    // ── Notification permission ────────────────────────────────────────────────

    fun setShowNotificationRationale(show: Boolean) {
        _uiState.update { it.copy(showNotificationRationale = show) }
    }

    // ── Incoming call ──────────────────────────────────────────────────────────

    fun setIncomingCall(info: IncomingCallInfo?) {
        _uiState.update { it.copy(incomingCall = info) }
    }

    // ── Snackbar ───────────────────────────────────────────────────────────────

    fun showSnackbar(message: String) {
        // StateFlow skips equal values, so showing the same text twice without clearSnackbar in
        // between emits no new state.
        _uiState.update { it.copy(snackbarMessage = message) }
    }

    fun clearSnackbar() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }

    // ── File upload ────────────────────────────────────────────────────────────

    private var pendingFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var pendingFileChooserParams: WebChromeClient.FileChooserParams? = null
    private var pendingCameraOutputUri: Uri? = null

    /** Called when the WebView wants a file chooser. Shows the attachment sheet. */
    fun openAttachmentSheet(
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams?
    ) {
        // If a previous request is still in flight, cancel it first.
        pendingFilePathCallback?.onReceiveValue(null)
        // Set only after the old callback was answered with null, so a replaced request is never
        // left waiting.
        pendingFilePathCallback = callback
        pendingFileChooserParams = params
        _uiState.update { it.copy(showAttachmentSheet = true) }
    }

    /** Stores the camera output URI. */
    fun setPendingCameraUri(uri: Uri?) {
        pendingCameraOutputUri = uri
    }

    /** Send the result back to the WebView and close the sheet. */
    fun deliverFileChooserResult(uris: Array<Uri>?) {
        // The callback is answered before the fields are cleared; a second call finds null and
        // sends nothing.
        pendingFilePathCallback?.onReceiveValue(uris)
        pendingFilePathCallback = null
        pendingFileChooserParams = null
        pendingCameraOutputUri = null
        _uiState.update { it.copy(showAttachmentSheet = false) }
    }

    /** Dismiss the sheet without delivering anything. */
    fun dismissAttachmentSheet() {
        // The callback stays pending here, to be answered later by deliverFileChooserResult or
        // with null by the next openAttachmentSheet.
        _uiState.update { it.copy(showAttachmentSheet = false) }
    }

    /** Cancel: tell the WebView nothing was chosen. */
    fun cancelFileChooser() {
        // A null array tells the WebView nothing was chosen, with the same cleanup as a delivery.
        deliverFileChooserResult(null)
    }

    /**
     * These getters read the pending values without clearing them.
     */
    fun getPendingFilePathCallback(): ValueCallback<Array<Uri>>? = pendingFilePathCallback
    fun getPendingFileChooserParams(): WebChromeClient.FileChooserParams? = pendingFileChooserParams
    fun getPendingCameraOutputUri(): Uri? = pendingCameraOutputUri

    // ── WebRTC permission ──────────────────────────────────────────────────────

    private var pendingWebRtcRequest: PermissionRequest? = null

    /**
     * Overwrites any earlier request without granting or denying it; null clears it.
     */
    fun setPendingWebRtcPermission(request: PermissionRequest?) {
        pendingWebRtcRequest = request
    }

    fun getPendingWebRtcRequest(): PermissionRequest? = pendingWebRtcRequest
}

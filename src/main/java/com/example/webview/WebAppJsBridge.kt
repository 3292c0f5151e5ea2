/*
 * Exposes native Android features to a WebView page through methods that JavaScript can call.
 * These features are a notification-permission check, OneSignal identity and tag calls, an
 * incoming-call notification with an in-app banner, and saving data-URI files to Downloads.
 * JavaScript interface methods run on a WebView background thread. For that reason, work that
 * touches the OneSignal SDK, notifications, the banner or the host's callbacks is posted to a
 * main-looper handler. Arguments are trimmed and normalized before anything is posted. Every
 * OneSignal call is skipped when AppConfig reports OneSignal as unconfigured.
 */
package com.example.webview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.config.AppConfig
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallInfo
import com.example.notifications.IncomingCallNotifier
import com.onesignal.OneSignal

/**
 * Bridge JavaScript exposto na WebView.
 *
 * Métodos disponíveis para a página:
 *
 * 1) `isNativeApp()`
 * 2) `isOneSignalConfigured()`
 * 3) `isNotificationPermissionGranted()`
 * 4) `requestNotificationPermission()`
 * 5) `getSubscriptionId()`
 * 6) `getExternalId()`
 * 7) `login(userId)`
 * 8) `saveBase64File(dataUri, fileName, mimeType)`
 * 9) `logout()`
 * 10) `setTag(key, value)`
 * 11) `onIncomingCall(callId, callerName, callUrl)` — **exibe notificação nativa**
 * 12) `dismissIncomingCall(callId)`
 */
internal class WebAppJsBridge(
    private val context: Context,
    private val onRequestNotificationPermission: () -> Unit,
    private val onDownloadFeedback: (String) -> Unit = {}
) {
    // Main-looper handler shared by every bridge method that must leave the JavaScript thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun isNativeApp(): Boolean = true

    @JavascriptInterface
    fun isOneSignalConfigured(): Boolean = AppConfig.isOneSignalConfigured()

    @JavascriptInterface
    fun isNotificationPermissionGranted(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13. On older versions only
        // the app-level notification switch decides.
        val runtimeGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
        // Both checks must pass. A granted permission with notifications turned off in system
        // settings still reports false.
        return runtimeGranted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    @JavascriptInterface
    fun getSubscriptionId(): String? {
        if (!AppConfig.isOneSignalConfigured()) {
            return null
        }
        // Any throwable from the SDK maps to null, and a blank id also becomes null, so the page
        // sees a single "no value" result.
        return try {
            OneSignal.User.pushSubscription.id.takeIf { it.isNotBlank() }
        } catch (_: Throwable) {
            null
        }
    }

    @JavascriptInterface
    fun getExternalId(): String? {
        if (!AppConfig.isOneSignalConfigured()) {
            return null
        }
        return try {
            OneSignal.User.externalId.takeIf { it.isNotBlank() }
        } catch (_: Throwable) {
            null
        }
    }

    @JavascriptInterface
    fun login(userId: String?) {
        // Stringified JavaScript nulls are rejected here. For example, " Undefined " trims to
        // "Undefined", matches ignoring case, and ends the call before anything is posted.
        val cleanId = userId?.trim().orEmpty().takeUnless {
            it.isEmpty() || it.equals("null", ignoreCase = true) || it.equals("undefined", ignoreCase = true)
        } ?: return
        if (!AppConfig.isOneSignalConfigured()) {
            return
        }
        mainHandler.post {
            OneSignal.login(cleanId)
            // Opt-in happens only after login and only with permission and system notifications
            // both enabled. Without them, the user is logged in but not opted in.
            if (isNotificationPermissionGranted()) {
                OneSignal.User.pushSubscription.optIn()
            }
        }
    }

    @JavascriptInterface
    fun logout() {
        if (!AppConfig.isOneSignalConfigured()) {
            return
        }
        mainHandler.post { OneSignal.logout() }
    }

    @JavascriptInterface
    fun setTag(key: String?, value: String?) {
        val cleanKey = key?.trim().orEmpty().takeUnless {
            it.isEmpty() || it.equals("null", ignoreCase = true) || it.equals("undefined", ignoreCase = true)
        } ?: return
        // Only the key is validated, so an absent or blank value becomes an empty-string tag
        // value.
        val cleanValue = value?.trim().orEmpty()
        if (!AppConfig.isOneSignalConfigured()) {
            return
        }
        mainHandler.post {
            OneSignal.User.addTag(cleanKey, cleanValue)
        }
    }

    /**
     * Exibe a notificação nativa de chamada e o banner de chamada dentro do app.
     */
    @JavascriptInterface
    fun onIncomingCall(callId: String?, callerName: String?, callUrl: String?) {
        // A null callUrl becomes "" first. When normalizeUrl returns null for it, the call opens
        // the configured site URL instead.
        val resolvedUrl = AppConfig.normalizeUrl(callUrl.orEmpty()) ?: AppConfig.siteUrl
        // A missing or blank id is replaced with the current millisecond timestamp as a string.
        // The page never receives that generated id.
        val resolvedCallId = callId?.takeIf { it.isNotBlank() } ?: System.currentTimeMillis().toString()
        val resolvedCaller = callerName?.trim().orEmpty()
        mainHandler.post {
            // The notification and the banner receive the same resolved id, caller and URL, so
            // both describe one call.
            IncomingCallNotifier.showIncomingCall(
                context = context,
                callId = resolvedCallId,
                callerName = resolvedCaller,
                callUrl = resolvedUrl
            )
            DeepLinkBus.showInAppCallBanner(
                IncomingCallInfo(
                    callId = resolvedCallId,
                    callerName = resolvedCaller,
                    callUrl = resolvedUrl
                )
            )
        }
    }

    @JavascriptInterface
    fun dismissIncomingCall(callId: String?) {
        val cleanCallId = callId?.trim().orEmpty()
        mainHandler.post {
            // An empty id skips dismissing the notification, but the in-app banner is always
            // cleared.
            if (cleanCallId.isNotEmpty()) {
                IncomingCallNotifier.dismissIncomingCall(context, cleanCallId)
            }
            DeepLinkBus.clearInAppCallBanner()
        }
    }

    @JavascriptInterface
    fun requestNotificationPermission() {
        // Posting guarantees the host's permission callback runs on the main thread.
        mainHandler.post { onRequestNotificationPermission() }
    }

    /**
     * Salva um arquivo (PDF, imagem, etc.) recebido como data URI em Downloads
     * e repassa a mensagem do resultado para [onDownloadFeedback].
     */
    @JavascriptInterface
    fun saveBase64File(dataUri: String?, fileName: String?, mimeType: String?) {
        val rawDataUri = dataUri?.trim().orEmpty()
        if (rawDataUri.isEmpty()) {
            return
        }
        // The save runs synchronously on the JavaScript thread, and only the result message is
        // posted. An empty data URI returns earlier with no feedback at all.
        val result = WebViewDownloadHelper.saveDataUriToDownloads(
            context = context,
            dataUri = rawDataUri,
            mimeTypeHint = mimeType?.trim().orEmpty(),
            suggestedFileName = fileName?.trim()
        )
        mainHandler.post {
            onDownloadFeedback(result.message)
        }
    }
}

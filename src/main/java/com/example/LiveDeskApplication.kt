/*
 * Sets up notification channels and, when an app id is configured, the OneSignal SDK at process
 * start. Two listeners turn push payloads into app actions. The click listener builds a
 * NavigationTarget, posts it to DeepLinkBus and launches MainActivity with the same data as intent
 * extras. The foreground listener replaces the default display of call pushes with a custom
 * incoming-call notification and an in-app banner. Both treat a lowercase "type" of
 * "incoming_call" or "call" as a call.
 */
package com.example

import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.example.config.AppConfig
import com.example.config.optText
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallInfo
import com.example.notifications.IncomingCallNotifier
import com.example.notifications.NavigationTarget
import com.example.notifications.NotificationChannels
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.notifications.INotificationLifecycleListener
import com.onesignal.notifications.INotificationWillDisplayEvent

class LiveDeskApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before initOneSignal, so the channels exist before any listener below posts a
        // notification.
        NotificationChannels.createAll(this)
        initOneSignal()
    }

    private fun initOneSignal() {
        // Without a configured app id nothing is initialised and neither listener is registered.
        if (!AppConfig.isOneSignalConfigured()) return

        if (BuildConfig.DEBUG) {
            OneSignal.Debug.logLevel = LogLevel.VERBOSE
        }

        OneSignal.initWithContext(this, AppConfig.oneSignalAppId)

        // Best-effort opt in; permission flow is handled from UI.
        if (hasNotificationPermission()) {
            OneSignal.User.pushSubscription.optIn()
        }

        OneSignal.Notifications.addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) {
                val notification = event.notification
                val data = notification.additionalData
                // Missing data or a missing type yields an empty string, which matches neither
                // call type, so the click is handled as plain navigation.
                val type = data?.optString("type")?.lowercase().orEmpty()
                val isCall = type == "incoming_call" || type == "call"
                val targetUrl = AppConfig.resolveNotificationUrl(notification.launchURL, data)

                // Blank values become null, so the matching extras below are left out rather than
                // sent empty.
                val callerName = data?.optText("caller_name")?.takeIf { it.isNotBlank() }
                val callId = data?.optText("call_id")?.takeIf { it.isNotBlank() }

                val target = NavigationTarget(
                    url = targetUrl,
                    isIncomingCall = isCall,
                    callerName = callerName,
                    callId = callId
                )
                // The same target goes to the bus and, through the extras below, into the launch
                // intent, so MainActivity can read it either way.
                DeepLinkBus.emitNavigation(target)

                val launchIntent = Intent(this@LiveDeskApplication, MainActivity::class.java).apply {
                    // NEW_TASK is required because the start comes from the application context;
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
                    // stacking a new one.
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra(IncomingCallNotifier.EXTRA_TARGET_URL, targetUrl)
                    putExtra(IncomingCallNotifier.EXTRA_IS_INCOMING_CALL, isCall)
                    if (callerName != null) putExtra(IncomingCallNotifier.EXTRA_CALLER_NAME, callerName)
                    if (callId != null) putExtra(IncomingCallNotifier.EXTRA_CALL_ID, callId)
                }
                startActivity(launchIntent)
            }
        })

        OneSignal.Notifications.addForegroundLifecycleListener(object : INotificationLifecycleListener {
            override fun onWillDisplay(event: INotificationWillDisplayEvent) {
                val notification = event.notification
                // Pushes without additional data are not touched, so they display normally.
                val data = notification.additionalData ?: return
                val type = data.optString("type").lowercase()

                if (type == "incoming_call" || type == "call") {
                    // Falls back to the notification id and then to the current time in
                    // milliseconds, so the id used for showing and dismissing the call is never
                    // blank.
                    val callId = data.optText("call_id").ifBlank { notification.notificationId ?: System.currentTimeMillis().toString() }
                    // Falls back to the notification title and then to the default caller name
                    // resource.
                    val callerName = data.optText("caller_name").ifBlank {
                        notification.title ?: getString(R.string.default_caller_name)
                    }
                    val url = AppConfig.resolveNotificationUrl(notification.launchURL, data)

                    // Suppresses OneSignal's own display only for call pushes; every other type
                    // shows as usual.
                    event.preventDefault()

                    IncomingCallNotifier.showIncomingCall(
                        context = this@LiveDeskApplication,
                        callId = callId,
                        callerName = callerName,
                        callUrl = url
                    )
                    // The banner gets the same id, name and URL as the system notification, so
                    // both describe one call.
                    DeepLinkBus.showInAppCallBanner(
                        IncomingCallInfo(
                            callId = callId,
                            callerName = callerName,
                            callUrl = url
                        )
                    )
                }
            }
        })
    }

    private fun hasNotificationPermission(): Boolean {
        // Before Android 13 posting notifications needs no runtime permission, so the check passes
        // there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}

package com.example.notifications

import com.example.R
import com.example.config.AppConfig
import com.example.config.optText
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

/**
 * OneSignal notification service extension: for call pushes it suppresses the
 * default notification (preventDefault), posts its own version with
 * Answer/Decline actions via [IncomingCallNotifier] and shows the in-app call banner.
 */
class CallNotificationServiceExtension : INotificationServiceExtension {
    /**
     * Pushes that are not calls, or have no additionalData, return without preventDefault and keep
     * OneSignal's default display.
     */
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val context = event.context
        NotificationChannels.createAll(context)

        val notification = event.notification
        val additional = notification.additionalData ?: return
        // Case-insensitive, so "Incoming_Call" also counts as a call.
        val type = additional.optString("type").lowercase()
        if (type != "incoming_call" && type != "call") return

        // The callId decides the notification id, so a repeated call_id replaces its earlier
        // notification; a time-based fallback never matches an earlier one.
        val callId = additional.optText("call_id")
            .takeIf { it.isNotBlank() }
            ?: notification.notificationId
            ?: System.currentTimeMillis().toString()
        val callerName = additional.optText("caller_name")
            .takeIf { it.isNotBlank() }
            ?: notification.title
            ?: context.getString(R.string.default_caller_name)
        val callUrl = AppConfig.resolveNotificationUrl(notification.launchURL, additional)

        // Must come before posting our own, or both notifications appear; if notification
        // permission is missing, neither does.
        event.preventDefault()
        IncomingCallNotifier.showIncomingCall(
            context = context,
            callId = callId,
            callerName = callerName,
            callUrl = callUrl,
        )
        // The SDK runs this extension in the foreground too, and a prevented push never reaches
        // the app's foreground listener, so the in-app banner is shown from here.
        DeepLinkBus.showInAppCallBanner(IncomingCallInfo(callId = callId, callerName = callerName, callUrl = callUrl))
    }
}

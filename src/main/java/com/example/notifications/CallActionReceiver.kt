/*
 * Handles the Decline broadcast from the incoming-call notification by cancelling that
 * notification and clearing the in-app call banner.
 */
package com.example.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_DECLINE_CALL -> {
                val callId = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ID).orEmpty()
                val notificationId = intent.getIntExtra(IncomingCallNotifier.EXTRA_NOTIFICATION_ID, -1)
                // -1 marks a missing extra; without a positive ID the ID is re-derived from the
                // call ID, and with neither nothing is cancelled.
                if (notificationId > 0) {
                    IncomingCallNotifier.dismissByNotificationId(context, notificationId)
                } else if (callId.isNotEmpty()) {
                    IncomingCallNotifier.dismissIncomingCall(context, callId)
                }
                // Runs on every decline, even when nothing was cancelled.
                DeepLinkBus.clearInAppCallBanner()
            }
        }
    }

    companion object {
        const val ACTION_DECLINE_CALL = "com.example.ACTION_DECLINE_CALL"
    }
}

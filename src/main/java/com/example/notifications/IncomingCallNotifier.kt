/*
 * Posts an incoming-call notification whose tap and Answer action open MainActivity with the
 * call's URL and details, and whose Decline action broadcasts to CallActionReceiver. The
 * notification ID is derived from the call ID, so showing, dismissing and declining one call all
 * address the same notification. Channels are created before posting, and on Android 13 and later
 * nothing is posted without the notification permission.
 */
package com.example.notifications

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R

object IncomingCallNotifier {
    /**
     * Extra keys put on the launch and decline intents; CallActionReceiver reads the call and
     * notification IDs back by these names.
     */
    const val EXTRA_TARGET_URL = "extra_target_url"
    const val EXTRA_IS_INCOMING_CALL = "extra_is_incoming_call"
    const val EXTRA_CALLER_NAME = "extra_caller_name"
    const val EXTRA_CALL_ID = "extra_call_id"
    const val EXTRA_NOTIFICATION_ID = "extra_notification_id"
    private const val CALL_NOTIFICATION_BASE_ID = 4200

    /**
     * Masking keeps the low 12 bits and makes negative hashes non-negative, so IDs run from 4200
     * to 8295; for example, a hash of 0x12345 keeps 0x345 = 837, giving 5037.
     */
    fun notificationIdFor(callId: String): Int = CALL_NOTIFICATION_BASE_ID + (callId.hashCode() and 0x0FFF)

    fun showIncomingCall(context: Context, callId: String, callerName: String, callUrl: String) {
        NotificationChannels.createAll(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            // Returns without posting; the caller is not told that nothing was shown.
            if (!granted) return
        }

        val notificationId = notificationIdFor(callId)
        // NEW_TASK is needed because the context need not be an activity; CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity, which then receives this intent as a new
        // intent.
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(EXTRA_TARGET_URL, callUrl)
            putExtra(EXTRA_IS_INCOMING_CALL, true)
            putExtra(EXTRA_CALLER_NAME, callerName)
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
        // Using the notification ID as the request code keeps each call's PendingIntent separate,
        // and FLAG_UPDATE_CURRENT replaces the extras when the same call is shown again.
        val answerPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val declineIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = CallActionReceiver.ACTION_DECLINE_CALL
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }
        // Decline intents differ only in extras, which PendingIntent matching ignores, so the
        // per-call request code keeps each call's Decline action separate.
        val declinePendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId + 1,
            declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // A blank name falls back to the default caller name string.
        val callerNameSafe = callerName.ifBlank { context.getString(R.string.default_caller_name) }
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A decode exception becomes null, and the large icon is then skipped.
        val largeIcon = runCatching {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher_art_1795913377098)
        }.getOrNull()

        // On Android 8 and later the channel's sound, vibration and importance apply; the sound,
        // vibration and priority set on this builder only take effect on older versions.
        val notification = NotificationCompat.Builder(context, NotificationChannels.CHANNEL_INCOMING_CALLS)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setColor(ContextCompat.getColor(context, R.color.notification_accent))
            .setContentTitle(context.getString(R.string.incoming_call_title))
            .setContentText(callerNameSafe)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setOngoing(true)
            .setSound(ringtoneUri)
            .setVibrate(longArrayOf(0, 600, 350, 600, 350, 600))
            .setContentIntent(answerPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_call,
                context.getString(R.string.incoming_call_answer),
                answerPendingIntent
            )
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                context.getString(R.string.incoming_call_decline),
                declinePendingIntent
            )
            .apply {
                if (largeIcon != null) setLargeIcon(largeIcon)
            }
            .build()

        // Posting again with the same ID replaces the notification for that call instead of adding
        // another.
        context.getSystemService(NotificationManager::class.java)?.notify(notificationId, notification)
    }

    /**
     * Recomputes the ID from the call ID, so it works without the posted notification ID.
     */
    fun dismissIncomingCall(context: Context, callId: String) {
        context.getSystemService(NotificationManager::class.java)?.cancel(notificationIdFor(callId))
    }

    fun dismissByNotificationId(context: Context, notificationId: Int) {
        // Non-positive IDs are ignored; IDs from notificationIdFor are always at least 4200.
        if (notificationId <= 0) return
        context.getSystemService(NotificationManager::class.java)?.cancel(notificationId)
    }
}

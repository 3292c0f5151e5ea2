/*
 * Registers the chat and incoming-call notification channels, each with high importance and its
 * own sound, audio usage and vibration pattern. It returns at once below Android 8, where channels
 * do not exist. Both incoming-call paths call it before posting, so the call channel exists by the
 * time a notification names it.
 */
package com.example.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import com.example.R

object NotificationChannels {
    const val CHANNEL_INCOMING_CALLS = "incoming_calls"
    const val CHANNEL_CHAT_MESSAGES = "chat_messages"

    fun createAll(context: Context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return

        // If the device has no default notification sound, this is null and the chat channel has
        // no sound.
        val chatSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val chatAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val chatChannel = NotificationChannel(
            CHANNEL_CHAT_MESSAGES,
            context.getString(R.string.channel_chat_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.channel_chat_description)
            enableLights(true)
            enableVibration(true)
            // No initial delay, then two 220 ms buzzes with a 120 ms gap.
            vibrationPattern = longArrayOf(0, 220, 120, 220)
            setSound(chatSound, chatAttributes)
            setShowBadge(true)
        }

        // Falls back to the chat sound when no default ringtone is set.
        val callSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: chatSound
        val callAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val callChannel = NotificationChannel(
            CHANNEL_INCOMING_CALLS,
            context.getString(R.string.channel_calls_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.channel_calls_description)
            enableLights(true)
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 600, 350, 600, 350, 600)
            setSound(callSound, callAttributes)
            // Shows the full call notification on the lock screen.
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            setShowBadge(true)
        }

        // Once a channel exists, the system keeps its sound, vibration and importance, so later
        // calls can only change its name and description.
        manager.createNotificationChannels(listOf(chatChannel, callChannel))
    }
}

/*
 * Prompts once for notification permission when launch prompting is enabled, saving to preferences
 * that the prompt was asked.
 */
package com.example

import android.Manifest
import android.os.Build
import kotlinx.coroutines.delay

internal suspend fun MainActivity.requestNotificationPermissionEffect(
    shouldPromptNotificationsOnLaunch: Boolean,
    prefs: android.content.SharedPreferences,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, @JvmSuppressWildcards Boolean>,
    launchedInitialPrompt: androidx.compose.runtime.MutableState<Boolean>
) {
        if (!shouldPromptNotificationsOnLaunch || launchedInitialPrompt.value) return
        // The state and the preference are set before the delay, so a repeat call during the wait
        // returns early instead of prompting twice.
        launchedInitialPrompt.value = true
        prefs.edit().putBoolean(MainActivity.KEY_ASKED_NOTIFICATIONS_ON_LAUNCH, true).apply()
        delay(500)
        // Below Android 13 nothing is requested, though the flag is still saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

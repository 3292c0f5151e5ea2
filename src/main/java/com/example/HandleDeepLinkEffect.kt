/*
 * Applies a pending navigation target once; incoming-call targets also route the volume keys to
 * the voice-call stream and clear the call notification and banner before the URL is loaded.
 */
package com.example

import android.media.AudioManager
import com.example.notifications.DeepLinkBus
import com.example.notifications.IncomingCallNotifier
import com.example.notifications.NavigationTarget

internal suspend fun MainActivity.handleDeepLinkEffect(
    deepLinkTarget: androidx.compose.runtime.State<NavigationTarget?>
) {
        val target = deepLinkTarget.value ?: return
        if (target.isIncomingCall) {
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
            target.callId?.let { callId ->
                IncomingCallNotifier.dismissIncomingCall(this@handleDeepLinkEffect, callId)
            }
            DeepLinkBus.clearInAppCallBanner()
        }
        viewModel.setInitialUrl(target.url)
        viewModel.updatePageError(null)
        // If webViewRef is null, nothing loads here, but the URL has already been handed to
        // setInitialUrl.
        webViewRef?.loadUrl(target.url)
        DeepLinkBus.consumeNavigation()
    }

package com.example.webview

import android.content.Context
import android.media.AudioManager

/**
 * Communication mode gives WebRTC calls voice processing such as echo cancellation. Nothing here
 * resets the mode to normal afterwards.
 */
fun configureVoiceCallAudio(context: Context) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
}

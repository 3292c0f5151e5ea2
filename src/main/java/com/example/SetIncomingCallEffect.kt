/*
 * Copies the current incoming-call state, which may be null, into the view model.
 */
package com.example

internal suspend fun MainActivity.setIncomingCallEffect(
    activeIncomingCall: androidx.compose.runtime.State<com.example.notifications.IncomingCallInfo?>
) {
        viewModel.setIncomingCall(activeIncomingCall.value)
    }

/*
 * Call ID, caller name and URL for the in-app incoming-call banner.
 */
package com.example.notifications

data class IncomingCallInfo(
    val callId: String,
    val callerName: String,
    val callUrl: String,
)

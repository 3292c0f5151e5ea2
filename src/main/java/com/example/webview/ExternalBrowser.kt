package com.example.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * NEW_TASK lets this work from a non-activity context; with no app to handle the URI the
 * ActivityNotFoundException is swallowed and nothing happens.
 */
fun openInExternalBrowser(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
}

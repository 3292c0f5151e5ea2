/*
 * Forwards each online value from networkMonitor to the view model.
 */
package com.example

internal suspend fun MainActivity.observeOnlineStatus() {
        networkMonitor.isOnline().collect(OnlineStatusCollector(this))
    }

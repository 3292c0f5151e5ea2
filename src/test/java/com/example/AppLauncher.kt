package com.example

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app by hand (not a test: the suite leaves it out). Robolectric plays the phone: it
 * creates the Application named in the manifest and launches MainActivity, with
 * `-Dtarget.url=…` as the launch intent's extra_target_url, then prints what the screen shows.
 * Run: mvn test -Dtest=AppLauncher [-Dtarget.url=https://host/page]
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("target.url")?.let { intent.putExtra("extra_target_url", it) }
        Screen.setOnline(true)
        val activity = Screen.startMain(intent)
        println("== ${activity.getString(R.string.app_name)}: the screen shows ==")
        Screen.texts().forEach { println("  $it") }
        println("== WebView URL: ${activity.webViewRef?.let { shadowOf(it).lastLoadedUrl } ?: "(no WebView)"}")
    }
}

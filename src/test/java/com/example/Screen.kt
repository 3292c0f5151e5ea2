package com.example

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsProperties.TestTag
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Reads and taps what the Compose windows show (the activity's and each sheet's), as a person
 * would: by the texts on the screen.
 */
object Screen {
    /** The phone's part: whether its active network has internet. */
    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Launches MainActivity as the launcher (or a notification, with extras) does. */
    fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        started += controller
        settle()
        return controller
    }

    fun startMain(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) = launch(intent).get()

    /** Closes what a test started: a composition left running stops the next test's frames. */
    fun close() {
        started.forEach { it.close() }
        started.clear()
        settle()
    }

    /** Runs the main looper, frames and animations included, for the given time. */
    fun settle(millis: Long = 1500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun texts(): List<String> = nodes(merged = false).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun hasTag(tag: String): Boolean = nodes(merged = false).any { it.config.getOrNull(TestTag) == tag }

    fun click(text: String) {
        val node = nodes(merged = true).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun nodes(merged: Boolean): List<SemanticsNode> =
        WindowManagerGlobal.getInstance().windowViews.flatMap(::composeRoots).flatMap { root ->
            walk(if (merged) root.semanticsOwner.rootSemanticsNode else root.semanticsOwner.unmergedRootSemanticsNode)
        }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Flow collector that passes every emitted online flag straight to the activity's view model.
 */
package com.example

import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.viewModel.updateOnlineStatus(value)
    }
}

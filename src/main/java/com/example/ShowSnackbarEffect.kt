/*
 * Shows any pending snackbar message and clears it in the view model only after the snackbar is
 * dismissed.
 */
package com.example

import androidx.compose.material3.SnackbarHostState
import com.example.ui.MainUiState

internal suspend fun MainActivity.showSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    uiState: androidx.compose.runtime.State<MainUiState>
) {
        val msg = uiState.value.snackbarMessage ?: return
        snackbarHostState.showSnackbar(msg)
        viewModel.clearSnackbar()
    }

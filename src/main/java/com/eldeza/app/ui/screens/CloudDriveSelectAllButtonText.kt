/*
 * Picks the select-all button label: it shows the deselect-all text once the selection count
 * equals the loaded file count, and otherwise the select-all text.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

@Composable
fun RowScope.CloudDriveSelectAllButtonText(viewModel: QuarkCloudViewModel, state: QuarkCloudUiState) {
    // The state must be Loaded or the cast throws; only counts are compared, so 3 selected of 3
    // files shows deselect-all.
    Text(
        text = if (viewModel.selected.size == (state as QuarkCloudUiState.Loaded).files.size) {
            "取消全选"
        } else {
            "全选"
        }
    )
}

package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/** Lazy list item content of the move sheet; each row opens its folder when clicked. */
class BaiduMoveSheetItemContent(
    private val items: List<ShareFile>,
    private val viewModel: BaiduCloudViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must lie within items. The row is looked up fresh on
        // each composition.
        val item = items[index]
        ShareFileRow(
            file = item,
            onClick = remember(viewModel, item) {
                // Remembered with viewModel and item as keys, so a row gets a new click handler
                // only when its folder or view model changes.
                BaiduMoveFolderOpen(viewModel, item)
            },
        )
    }
}

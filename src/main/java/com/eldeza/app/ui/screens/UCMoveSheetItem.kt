/*
 * Draws one move-sheet row by index from a captured file list. Tapping the row calls
 * openMoveFolder with that file.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.UCCloudViewModel

/**
 * MoveSheet 列表项：点击进入该目录。
 */
class UCMoveSheetItem(
    private val items: List<ShareFile>,
    private val viewModel: UCCloudViewModel,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be within items; an out-of-range index throws.
        val file = items[index]
        ShareFileRow(
            file = file,
            onClick = { viewModel.openMoveFolder(file) }
        )
    }
}

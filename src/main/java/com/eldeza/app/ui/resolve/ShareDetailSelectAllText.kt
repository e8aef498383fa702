package com.eldeza.app.ui.resolve

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.viewmodel.ResolveViewModel

/**
 * Label of the select-all toggle: offers to clear the selection when every file is selected.
 */
internal class ShareDetailSelectAllText(
    private val viewModel: ResolveViewModel,
    private val files: List<ShareFile>
) {
    @Composable
    operator fun invoke(
        textButtonScope: RowScope
    ) {
        // Compares counts only, so with no files and nothing selected the label still offers to
        // clear the selection.
        Text(text = if (viewModel.selected.size == files.size) "取消全选" else "全选")
    }
}

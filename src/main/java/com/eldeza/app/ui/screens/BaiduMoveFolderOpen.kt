package com.eldeza.app.ui.screens

import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/** Item click in the move folder sheet; opens [dir]. */
internal class BaiduMoveFolderOpen(
    private val viewModel: BaiduCloudViewModel,
    private val dir: ShareFile,
) : () -> Unit {
    /**
     * viewModel and dir are fixed at construction, so a remembered instance always opens the
     * folder it was built for.
     */
    override fun invoke() {
        viewModel.openMoveFolder(dir)
    }
}

package com.eldeza.app.ui.screens

import com.eldeza.app.data.network.model.ShareFile

/** Maps an index to the content type of the item at that position. */
class BaiduMoveSheetContentTypeAt(
    private val contentType: (ShareFile) -> Any?,
    private val items: List<ShareFile>,
) : (Int) -> Any? {
    /**
     * This uses the same indexing as the key lookup, so index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

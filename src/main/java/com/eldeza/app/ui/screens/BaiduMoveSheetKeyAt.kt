package com.eldeza.app.ui.screens

import com.eldeza.app.data.network.model.ShareFile

/** Maps an index to the key of the item at that position. */
class BaiduMoveSheetKeyAt(
    private val key: (ShareFile) -> Any,
    private val items: List<ShareFile>,
) : (Int) -> Any {
    /**
     * index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

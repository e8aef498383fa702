/*
 * Does the same index-to-item lookup as the key adapter, but for contentType, whose result may be
 * null.
 */
package com.eldeza.app.ui.screens

import com.eldeza.app.data.network.model.ShareFile

/**
 * 按下标取 MoveSheet 列表项的 contentType。
 */
class UCMoveSheetTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ShareFile>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

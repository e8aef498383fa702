/*
 * Turns a per-item key function into an index lookup over the captured list; index 2 returns
 * key(items[2]).
 */
package com.eldeza.app.ui.screens

import com.eldeza.app.data.network.model.ShareFile

/**
 * 按下标取 MoveSheet 列表项的 key。
 */
class UCMoveSheetKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ShareFile>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

package com.eldeza.app.ui.screens

/**
 * MoveSheet 列表项默认的 contentType：一律为 null。
 */
object MoveSheetNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}

package com.eldeza.app.ui.screens

/** Default `contentType` for the move sheet items; always `null`. */
object BaiduMoveSheetDefaultKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every row reports the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}

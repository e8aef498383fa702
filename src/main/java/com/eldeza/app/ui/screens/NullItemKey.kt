package com.eldeza.app.ui.screens

// Default item key: every item maps to no key.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list key items by position.
     */
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Maps a lazy-list index to its item's key through the wrapped lambda.
 */
package com.eldeza.app.ui.screens

private class ItemKeyFunction(private val key: (Any?) -> Any, private val items: List<Any?>) :
   Function1<Int, Any?> {
   override fun invoke(index: Int): Any? = key(items[index])
}

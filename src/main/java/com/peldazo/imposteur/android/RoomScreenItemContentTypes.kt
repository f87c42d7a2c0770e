/*
 * Maps a lazy-list index to the content type of that item.
 */
package com.peldazo.imposteur.android

private class RoomScreenItemContentTypes<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

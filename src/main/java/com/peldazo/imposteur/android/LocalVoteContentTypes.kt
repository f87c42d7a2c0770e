/*
 * Adapts a per-player content-type function into an index-based lookup, so an index outside the
 * player list throws.
 */
package com.peldazo.imposteur.android

class LocalVoteContentTypes(
    private val contentType: (LocalPlayer) -> Any?,
    private val items: List<LocalPlayer>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

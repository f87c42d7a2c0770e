/*
 * Adapts a per-player key function into an index-based key lookup over the given player list.
 */
package com.peldazo.imposteur.android

class LocalVoteKeys(
    private val key: (LocalPlayer) -> Any,
    private val items: List<LocalPlayer>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

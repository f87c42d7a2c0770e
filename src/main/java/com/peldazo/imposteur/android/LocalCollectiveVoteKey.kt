/*
 * Turns a per-player key function into a lookup by list index.
 */
package com.peldazo.imposteur.android

private class LocalCollectiveVoteKey(
    private val key: (Any?) -> Any?,
    private val items: List<LocalPlayer>,
) : (Int) -> Any? {
    /**
     * An index past the end of items makes the lookup throw.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

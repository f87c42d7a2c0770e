/*
 * Turns a per-player contentType function into a lookup by list index.
 */
package com.peldazo.imposteur.android

private class LocalCollectiveVoteContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<LocalPlayer>,
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Key function that ignores its item and always returns null.
 */
package com.peldazo.imposteur.android

private object LocalCollectiveVoteNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.peldazo.imposteur.android

object LocalVoteDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Content-type function that returns null for every item it receives.
 */
package com.peldazo.imposteur.android

private object RoomScreenNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * A serializable set of product categories, encoded by constant name.
 */
package com.peldazo.imposteur.store

import kotlinx.serialization.Serializable

@Serializable
enum class StoreProductKind {
    WORD_PACK,
    THEME,
    COSMETIC_PACK,
    SOUND_PACK,
    MASCOT,
    EMOTE_PACK,
}

package com.peldazo.imposteur.room

import kotlinx.serialization.Serializable

/**
 * Room age brackets.
 */
@Serializable
enum class RoomAgeBand {
    /**
     * Children (6–9). Constants serialize by name, so renaming one breaks decoding.
     */
    SIX_TO_NINE,

    /** Pre-teens */
    TEN_TO_THIRTEEN,

    /** Teens (14–17) */
    FOURTEEN_TO_SEVENTEEN,

    /** Adults / 18+ */
    ADULT,
}

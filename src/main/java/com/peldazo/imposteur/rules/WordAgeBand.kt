package com.peldazo.imposteur.rules

/** Audience age band for words. */
enum class WordAgeBand {
    /** Ages 6 – 9. */
    SIX_TO_NINE,

    /** Ages 10 – 13. */
    TEN_TO_THIRTEEN,

    /** Ages 14 – 17. */
    FOURTEEN_TO_SEVENTEEN,

    /** 18+. */
    ADULT,
}

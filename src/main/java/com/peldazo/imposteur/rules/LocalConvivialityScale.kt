package com.peldazo.imposteur.rules

/** The party display level: level [n] needs [PARTIES_PER_LEVEL] more counted evenings than level [n-1]. */
object LocalConvivialityScale {
    const val PARTIES_PER_LEVEL = 5
    /**
     * At five evenings per level, this cap arrives at 50 counted evenings.
     */
    const val LEVEL_CAP = 10
}

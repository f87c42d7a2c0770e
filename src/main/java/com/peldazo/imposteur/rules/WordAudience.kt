package com.peldazo.imposteur.rules

/**
 * Intent applied to word selection. A word is only eligible for an audience listed in its
 * [WordCandidate.audiences]; SPICY content is always rejected and age gating still applies.
 */
enum class WordAudience { KIDS, FAMILY, ADULTS }

/*
 * Holds two fixed, read-only sets of lowercase, unaccented French and English offensive terms; the
 * object only stores them and does no matching itself.
 */
package com.peldazo.imposteur.account

object BlockedTerms {
    /**
     * Short words and abbreviations such as "con" or "fdp"; a term may sit in both sets, as
     * "wanker" does here.
     */
    val WHOLE_TOKEN_TERMS = setOf(
        "con", "cons", "conne", "cul", "pute", "putes", "nique", "niquer",
        "bite", "couille", "couilles", "chier", "chiotte", "chiottes", "zizi",
        "zguegue", "salop", "salaud", "foutre", "sperme", "negro", "negre",
        "bamboula", "tarlouze", "tapette", "fdp", "ntm",
        "cunt", "dick", "cock", "anus", "rape", "nazi", "twat",
        "prick", "wanker", "pussy", "tits", "crap", "bastard",
        "bollocks", "jizz",
    )

    /**
     * Longer terms; setOf drops repeats, so "pedophile", listed twice, is stored once.
     */
    val SUBSTRING_TERMS = setOf(
        "connard", "connasse", "salope", "saloperie", "enfoire", "encule",
        "enculer", "enculee", "batard", "putain", "merde", "merdique",
        "petasse", "pouffiasse", "branleur", "branlette", "trouduc", "gouine",
        "pedale", "bougnoule", "youpin", "salejuif", "violeur", "pedophile",
        "pedophilie", "suceuse", "salopard", "abruti", "ducon",
        "fuck", "fucker", "fucking", "motherfucker", "shit", "bullshit",
        "bitch", "asshole", "arsehole", "nigger", "nigga", "faggot", "whore",
        "slut", "rapist", "pedophile", "paedophile", "hitler", "porn", "porno",
        "penis", "vagina", "wanker", "molest",
    )
}

package com.peldazo.imposteur.rules

/**
 * Lowercasing comes first because the fold table holds only lowercase keys. Unlike the clue
 * variant, inner whitespace runs are kept.
 */
fun normalizeForComparison(text: String): String =
    text.lowercase()
        .foldDiacritics()
        .stripCombiningMarks()
        .trim()

/**
 * Normalizes a clue for comparison.
 *
 * Case and diacritics are folded and runs of whitespace collapse to a single space.
 * Punctuation is left untouched.
 */
fun normalizeClueForComparison(text: String): String =
    normalizeForComparison(text).collapseWhitespace()

/**
 * Letters not listed here pass through unchanged. Each entry maps one char to one char.
 */
private val DIACRITIC_FOLDS: Map<Char, Char> =
    buildMap {
        fun add(base: Char, vararg variants: Char) {
            variants.forEach { put(it, base) }
        }

        add('a', 'à', 'á', 'â', 'ã', 'ä', 'å', 'ā', 'ă', 'ą')
        add('c', 'ç', 'ć', 'ĉ', 'ċ', 'č')
        add('d', 'ď')
        add('e', 'è', 'é', 'ê', 'ë', 'ē', 'ĕ', 'ė', 'ę', 'ě')
        add('g', 'ĝ', 'ğ', 'ġ', 'ģ')
        add('h', 'ĥ')
        add('i', 'ì', 'í', 'î', 'ï', 'ĩ', 'ī', 'ĭ', 'į', 'ı')
        add('j', 'ĵ')
        add('k', 'ķ')
        add('l', 'ĺ', 'ļ', 'ľ')
        add('n', 'ñ', 'ń', 'ņ', 'ň')
        add('o', 'ò', 'ó', 'ô', 'õ', 'ö', 'ō', 'ŏ', 'ő')
        add('r', 'ŕ', 'ŗ', 'ř')
        add('s', 'ś', 'ŝ', 'ş', 'š')
        add('t', 'ţ', 'ť')
        add('u', 'ù', 'ú', 'û', 'ü', 'ũ', 'ū', 'ŭ', 'ů', 'ű', 'ų')
        add('w', 'ŵ')
        add('y', 'ý', 'ÿ', 'ŷ')
        add('z', 'ź', 'ż', 'ž')
    }

/** Fold precomposed Latin letters (à -> a); this is not full Unicode casefolding. */
private fun String.foldDiacritics(): String {
    // Text without any foldable letter is returned as is.
    if (none { it in DIACRITIC_FOLDS }) return this
    // One char maps to one char, so the length is unchanged.
    return buildString(length) {
        for (ch in this@foldDiacritics) {
            append(DIACRITIC_FOLDS[ch] ?: ch)
        }
    }
}

/** Strips standalone combining marks, e.g. U+0301 after a decomposed e. */
private fun String.stripCombiningMarks(): String {
    if (none { it.isCombiningMark() }) return this
    return filterNot { it.isCombiningMark() }
}

/**
 * Any whitespace char, tabs and newlines included, becomes a single space. Example: "a \t b" -> "a
 * b". The caller trims first, so no edge runs remain.
 */
private fun String.collapseWhitespace(): String =
    buildString(length) {
        var previousWasSpace = false
        for (ch in this@collapseWhitespace) {
            if (ch.isWhitespace()) {
                if (!previousWasSpace) append(' ')
                previousWasSpace = true
            } else {
                append(ch)
                previousWasSpace = false
            }
        }
    }

/**
 * Checks single UTF-16 chars against these four ranges only; other combining marks are kept.
 */
private fun Char.isCombiningMark(): Boolean =
    this in '\u0300'..'\u036F' // combining diacritical marks
        || this in '\u1AB0'..'\u1AFF' // extended
        || this in '\u1DC0'..'\u1DFF' // supplement
        || this in '\u20D0'..'\u20F0' // symbols (arrows, keycaps, …)

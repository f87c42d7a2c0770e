package com.peldazo.imposteur.android

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.peldazo.imposteur.rules.ScoringRole
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.normalizeForComparison

private var bundledWordPhotos: Set<String>? = null

private fun WordAgeBand.shortLabel(): String = when (this) {
    WordAgeBand.SIX_TO_NINE -> "6\u20139"
    WordAgeBand.TEN_TO_THIRTEEN -> "10\u201313"
    WordAgeBand.FOURTEEN_TO_SEVENTEEN -> "14\u201317"
    WordAgeBand.ADULT -> "18+"
}

internal fun ScoringRole?.label(): String = when (this) {
    ScoringRole.CREW -> "civil"
    ScoringRole.IMPOSTOR -> "imposteur"
    ScoringRole.MR_WHITE -> "Mr White"
    null -> "inconnu"
}

/**
 * emojiAssetKey construit le nom d'image d'un emoji à partir de ses points de code en hexadécimal.
 * Le sélecteur de variante n'est gardé qu'en dernière position d'une séquence avec liant.
 */
private fun emojiAssetKey(emoji: String): String {
    val codePoints = emoji.codePoints().toArray().toList()
    val hasZeroWidthJoiner = codePoints.contains(0x200d)
    return codePoints
        .mapIndexedNotNull { index, codePoint ->
            when {
                // U+FE0F is dropped from a lone emoji but kept when it ends a joiner sequence, so
                // "2764 FE0F" gives "2764".
                codePoint != 0xfe0f -> codePoint.toString(16)
                !hasZeroWidthJoiner -> null
                index == codePoints.lastIndex -> codePoint.toString(16)
                else -> null
            }
        }
        .joinToString("-")
}

/**
 * photoAssetSlug transforme un mot en nom de photo : lettres et chiffres, groupes séparés par des tirets.
 */
fun photoAssetSlug(word: String): String {
    val canonical = normalizeForComparison(word)
    // Each non-letter, non-digit becomes a space, so the split and filter below turn every run of
    // them into a single dash.
    val cleaned = canonical.map { if (it.isLetterOrDigit()) it else ' ' }.joinToString("")
    return cleaned.trim().split(' ').filter { it.isNotEmpty() }.joinToString("-")
}

/**
 * wordPhotoNames liste une seule fois les photos de mots fournies dans les assets.
 */
private fun Context.wordPhotoNames(): Set<String> {
    bundledWordPhotos?.let { return it }
    val names = runCatching { assets.list("word-photos")?.toSet() }.getOrNull().orEmpty()
    // The set is cached even when empty after a failed listing, so later calls never list the
    // folder again.
    bundledWordPhotos = names
    return names
}

/**
 * wordVisual charge la photo du mot si elle existe, sinon l'image de son emoji.
 */
private fun Context.wordVisual(word: LocalWord): ImageBitmap? {
    // Checking the cached listing first avoids opening a photo that isn't bundled.
    val photoName = "${photoAssetSlug(word.word)}.jpg".takeIf { it in wordPhotoNames() }
    val photo = photoName?.let { decodeAsset("word-photos/$it") }
    // An unreadable photo also falls back to the emoji image.
    if (photo != null) return photo
    return decodeAsset("word-images/${emojiAssetKey(word.emoji)}.png")
}

/**
 * decodeAsset décode une image des assets, ou renvoie null si elle est absente ou illisible.
 */
private fun Context.decodeAsset(path: String): ImageBitmap? =
    runCatching {
        assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
    }.getOrNull()

package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.normalizeForComparison

// Fallback kid hints for themes without a dedicated list.
private val GenericKidHints = listOf(
    "à quoi ça ressemble",
    "sa couleur",
    "sa taille",
    "où on peut le voir",
    "ce qu’il fait",
    "son bruit",
    "comment il bouge"
)

@Composable
private fun LocalHeader(title: String, subtitle: String, onClose: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onClose, modifier = Modifier.size(56.dp)) { CloseButtonContent() }
        // The weight makes the title column take whatever width the fixed 56dp close button
        // leaves, so a long title wraps instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Text(subtitle, color = muted)
        }
    }
}

@Composable
private fun LocalPanel(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = cardViolet)
    ) {
        // Children go straight into this Column, so every panel item gets the 18dp inset and 10dp
        // gaps. The ColumnScope receiver lets callers use weight and align on their own items.
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/**
 * Matches the theme after normalizeForComparison, so each key must be written in that normalized
 * form, or its theme falls to the generic list. Any unknown theme gets GenericKidHints, so the
 * result is never empty.
 */
fun neutralKidHints(theme: String): List<String> =
    when (normalizeForComparison(theme)) {
        "animaux" -> listOf(
            "où il vit",
            "ce qu’il mange",
            "sa taille",
            "son cri",
            "comment il se déplace",
            "à quoi il ressemble"
        )
        "corps humain" -> listOf(
            "où c’est sur le corps",
            "à quoi ça sert",
            "comment ça bouge",
            "sa taille",
            "ce qu’on ressent",
            "combien on en a"
        )
        "nourriture" -> listOf(
            "son goût",
            "sa couleur",
            "chaud ou froid",
            "quand on en mange",
            "comment on le prépare",
            "sa forme"
        )
        "objets", "jeux & jouets" -> listOf(
            "à quoi ça sert",
            "où on le range",
            "sa taille",
            "sa couleur",
            "comment on l’utilise",
            "sa forme"
        )
        "lieux", "voyage" -> listOf(
            "où c’est",
            "ce qu’on y voit",
            "ce qu’on y fait",
            "le bruit",
            "la météo",
            "avec qui on y va"
        )
        "musique" -> listOf(
            "le son",
            "le rythme",
            "l’instrument",
            "quand on l’écoute",
            "seul ou en groupe",
            "comment on danse"
        )
        "sports" -> listOf(
            "où on y joue",
            "le matériel",
            "seul ou en équipe",
            "le mouvement",
            "comment on gagne",
            "la tenue"
        )
        "nature" -> listOf(
            "où on le trouve",
            "sa taille",
            "sa couleur",
            "ce que ça fait",
            "le temps qu’il fait",
            "à quoi ça ressemble"
        )
        "metiers" -> listOf(
            "où on travaille",
            "ce qu’on fait",
            "les outils utilisés",
            "la tenue",
            "qui on aide",
            "le lieu"
        )
        "fetes" -> listOf(
            "quand ça arrive",
            "avec qui",
            "la décoration",
            "ce qu’on mange",
            "la musique",
            "ce qu’on fait"
        )
        else -> GenericKidHints
    }

/**
 * This exhaustive when over MatchEndKind stops compiling if a new kind is added without a label
 * here.
 */
private fun shortLabel(kind: MatchEndKind): String =
    when (kind) { MatchEndKind.ROUNDS -> "Manches"; MatchEndKind.POINTS -> "Points"; MatchEndKind.FREE -> "Libre" }

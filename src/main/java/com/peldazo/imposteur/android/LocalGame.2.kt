package com.peldazo.imposteur.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.ScoringRole
import com.peldazo.imposteur.rules.WordAudience

@Composable
private fun LocalReveal(controller: LocalGameController, onClose: () -> Unit) {
    // Nothing is drawn while there is no current player.
    val player = controller.currentPlayer ?: return
    // A player with no assigned role is shown the crew view.
    val role = controller.roles[player.id] ?: ScoringRole.CREW
    val word = controller.currentWord
    val context = LocalContext.current
    // Only crew members outside adult parties get a picture; impostors and Mr White never do.
    val showVisual = role == ScoringRole.CREW && controller.partyType != WordAudience.ADULTS
    // Keyed on the word text and the flag, so the bitmap is rebuilt only when one of them changes.
    val visual = remember(word?.word, showVisual) { if (showVisual && word != null) wordVisual(context, word) else null }
    LocalCentered(onClose) {
        // A tap anywhere on the card moves to the next reveal.
        Card(
            modifier = Modifier.fillMaxWidth().weight(1f).clickable(onClick = controller::nextReveal),
            shape = RoundedCornerShape(34.dp),
            colors = CardDefaults.cardColors(containerColor = cardViolet),
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (visual != null) {
                    Image(bitmap = visual, contentDescription = null, modifier = Modifier.size(132.dp))
                } else if (showVisual) {
                    Text(word?.emoji.orEmpty(), fontSize = 70.sp)
                } else {
                    // Same size as the image, so the word sits at the same height whether or not a
                    // picture is shown.
                    Spacer(Modifier.size(132.dp))
                }
                Text(
                    when (role) {
                        ScoringRole.CREW -> word?.word.orEmpty()
                        // In adult parties the impostor sees a similar word instead of a role
                        // label.
                        ScoringRole.IMPOSTOR -> if (controller.partyType == WordAudience.ADULTS) word?.similar.orEmpty() else "IMPOSTEUR"
                        ScoringRole.MR_WHITE -> "MR WHITE"
                    },
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                controller.hintFor(player)?.let {
                    Spacer(Modifier.height(18.dp))
                    Text("Une idée : $it", color = cyan, fontSize = 20.sp)
                }
                Spacer(Modifier.height(18.dp))
                Text("Touche toute la carte quand tu as mémorisé.", color = muted)
            }
        }
    }
}

@Composable
private fun LocalClue(controller: LocalGameController, onClose: () -> Unit) {
    // The modulo wraps the turn index back to the first player; players must not be empty.
    val player = controller.players[controller.currentPlayerIndex % controller.players.size]
    LocalCentered(onClose) { clueCardContent(player, controller, this) }
}

@Composable
private fun clueCardContent(player: LocalPlayer, controller: LocalGameController, scope: ColumnScope) {
    // Keyed on the player id, so the draft clue and the submitted flag reset when the turn passes
    // to another player.
    var clue by remember(player.id) { mutableStateOf("") }
    var submitted by remember(player.id) { mutableStateOf(false) }
    with(scope) {
        LocalCard("Indice public de ${player.name}") {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    PlayerDot(player.colorHex, size = 30.dp)
                    Spacer(Modifier.width(8.dp))
                    // random() throws on an empty list, so every player needs at least one alias.
                    Text(
                        player.aliases.random(),
                        color = cyan, fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(2f),
                    )
                }
                // An edit that would bring the text to six or more whitespace characters is
                // dropped, and the field keeps its previous value.
                NeonTextField(clue, { if (it.count(Char::isWhitespace) < 6) clue = it }, "Ton indice")
                Text("Tu ne donnes qu'un indice, pas un mot secret. Max 5 mots.", color = Color(0xFFB8C4D8))
                val last = controller.clues.lastOrNull()
                if (last != null) Text(
                    "${last.playerName} vient de donner : ${last.text}",
                    color = cyan, fontSize = 15.sp, textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(Modifier.height(22.dp))
        PrimaryButton("Valider mon indice") {
            submitted = controller.submitClue(clue)
        }
    }
}

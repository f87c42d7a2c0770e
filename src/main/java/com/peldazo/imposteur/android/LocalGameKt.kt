package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.WordAudience

// Body of the local game setup list: the header, the game type, vote, end and advanced
// settings, the saved modes, the players and the final actions.
private fun LazyListScope.localSetupItems(
    controller: LocalGameController,
    onBack: () -> Unit,
    setupName: MutableState<String>,
) {
    item { LocalHeader("Partie locale", "Un téléphone, aucun compte nécessaire.", onBack) }
    item {
        LocalPanel {
            Text("Type de soirée", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The preset already applied is disabled, so tapping it again never re-applies it.
                WordAudience.entries.forEach { audience ->
                    OutlinedButton(
                        onClick = { controller.applyPreset(audience) },
                        enabled = controller.partyType != audience
                    ) {
                        Text(
                            when (audience) {
                                WordAudience.KIDS -> "Enfants"
                                WordAudience.FAMILY -> "Famille"
                                WordAudience.ADULTS -> "Adultes"
                            }
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Mr White can only be toggled when the controller reports it eligible and the
                // party isn't KIDS. The box still shows the stored value while disabled.
                Checkbox(
                    checked = controller.mrWhiteEnabled,
                    onCheckedChange = { controller.mrWhiteEnabled = it },
                    enabled = controller.eligibleMrWhite && controller.partyType != WordAudience.KIDS
                )
                Text("Activer Mr White")
            }
            Text("Comment on vote", color = muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                LocalVoteMode.entries.forEach { mode ->
                    OutlinedButton(
                        onClick = { controller.voteMode = mode },
                        enabled = controller.voteMode != mode
                    ) {
                        Text(
                            when (mode) {
                                LocalVoteMode.COLLECTIVE -> "Verdict collectif"
                                LocalVoteMode.SECRET_BALLOT -> "Scrutin secret"
                            }
                        )
                    }
                }
            }
            Text("${controller.clueRounds} tour(s) d’indices • ${controller.discussionSeconds} secondes", color = muted)
            Text("${controller.impostorBudget} imposteur(s) pour ${controller.players.size} joueurs", color = muted)
        }
    }
    item {
        LocalPanel {
            Text("Fin de la partie", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The current end kind is disabled so it can't be picked again, and FREE is also
                // disabled for a kids party, leaving only rounds or points there.
                MatchEndKind.entries.forEach { kind ->
                    OutlinedButton(
                        onClick = { controller.selectEndKind(kind) },
                        enabled = controller.endKind != kind &&
                            (kind != MatchEndKind.FREE || controller.partyType != WordAudience.KIDS)
                    ) { Text(shortLabel(kind)) }
                }
            }
            when (controller.endKind) {
                MatchEndKind.ROUNDS -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // These buttons are never disabled. The chosen value is shown in cyan, and a
                    // maxRounds outside 3, 5 or 8 leaves all three muted.
                    listOf(3, 5, 8).forEach { choice ->
                        TextButton(onClick = { controller.maxRounds = choice }) { Text("$choice", color = if (controller.maxRounds == choice) cyan else muted) }
                    }
                }
                MatchEndKind.POINTS -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    listOf(10, 15, 20).forEach { choice ->
                        TextButton(onClick = { controller.targetPoints = choice }) { Text("$choice pts", color = if (controller.targetPoints == choice) cyan else muted) }
                    }
                }
                MatchEndKind.FREE -> Text("On enchaîne les manches sans vainqueur désigné.", color = muted)
            }
        }
    }
    item {
        LocalPanel {
            Text("Réglages avancés", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Text("Tours d’indices", color = muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Offers 1, 2 or 3 clue rounds; index starts at 0, hence the +1.
                repeat(3) { index ->
                    val choice = index + 1
                    OutlinedButton(onClick = { controller.clueRounds = choice }, enabled = controller.clueRounds != choice) { Text("$choice") }
                }
            }
            Text("Discussion", color = muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // As with rounds, a discussion length not in this list highlights no button.
                listOf(30, 60, 90, 120, 180).forEach { choice ->
                    TextButton(onClick = { controller.discussionSeconds = choice }) {
                        Text(
                            "${choice}s",
                            color = if (controller.discussionSeconds == choice) cyan else muted
                        )
                    }
                }
            }
            OutlinedTextField(
                value = setupName.value,
                onValueChange = { setupName.value = it.take(30) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nom du mode") },
                singleLine = true
            )
            // A name of only spaces counts as blank, so saving stays disabled until it holds a
            // visible character.
            OutlinedButton(
                onClick = { saveMode(controller, setupName) },
                enabled = setupName.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Enregistrer ce mode") }
            controller.savedModes.forEach { mode ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The weight makes the name take the free width and pushes the delete button
                    // to the row's end.
                    TextButton(onClick = { controller.applyMode(mode) }, modifier = Modifier.weight(1f)) { Text(mode.name) }
                    // A lone "×" gives a screen reader nothing useful, so the description names
                    // the mode it deletes.
                    TextButton(onClick = { deleteSavedMode(controller, mode) }) {
                        Text(
                            "×",
                            color = tangerine,
                            modifier = Modifier.semantics { contentDescription = "Supprimer le mode ${mode.name}" }
                        )
                    }
                }
            }
        }
    }
    item { Text("Joueurs", fontWeight = FontWeight.Black, fontSize = 20.sp) }
    // Keying by player id keeps each row's state with its player when players are added or
    // removed. Ids must be unique, because Compose throws on duplicate keys in a lazy list.
    items(controller.players, key = { player -> player.id }) { player ->
        localPlayerItem(player, controller)
    }
    // The error row exists only while setupError is non-null, so the list shrinks when it clears.
    controller.setupError?.let {
        item { Text(it, color = tangerine, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) }
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Adding is disabled once 12 players are listed. Launching is never disabled here.
            OutlinedButton(onClick = { controller.addPlayer() }, enabled = controller.players.size < 12) { Text("+ Joueur") }
            Button(
                onClick = { controller.createGame() },
                colors = ButtonDefaults.buttonColors(containerColor = electricViolet),
                modifier = Modifier.weight(1f)
            ) { Text("Lancer la partie") }
        }
    }
}

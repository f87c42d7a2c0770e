/*
 * Draws the screens of a pass-and-play party game on one phone with Jetpack Compose, and turns
 * taps into calls on LocalGameController, which holds the game state. LocalGame reads
 * controller.phase on each recomposition and picks one screen, so moving from setup through pass,
 * reveal, clue, discussion, vote or duel, guess, result and victory happens only when the
 * controller changes its phase. Screens read controller fields directly; the only game-related
 * local state is the mode name typed in setup. Most screens share LocalCentered and LocalHeader,
 * whose close button calls the onClose given to LocalGame. The reveal card can also load a picture
 * from the app assets, trying a photo named after the word and then an image named after its
 * emoji, with the photo listing kept in a top-level cache after the first lookup.
 */
package com.peldazo.imposteur.android

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.HowToVote
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.ScoringRole
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.WordAudience
import com.peldazo.imposteur.rules.normalizeForComparison

// Reads the mode name typed in the setup screen.
private fun readModeName(state: MutableState<String>): String {
    return state.value
}

/**
 * Counterpart of readModeName; writing the state value makes Compose recompose the text field that
 * reads it.
 */
private fun writeModeName(state: MutableState<String>, name: String) {
    state.value = name
}

/**
 * One setup card per player. The name field calls updatePlayer on every keystroke, so the
 * controller owns the text and this composable only shows it back. The age band row has one button
 * per WordAgeBand entry, and the remove button is enabled only while more than three players
 * remain, so this screen cannot bring the group below three.
 */
@Composable
internal fun LocalPlayerEditor(player: LocalPlayer, controller: LocalGameController) {
    LocalPanel {
        OutlinedTextField(
            value = player.name, onValueChange = { controller.updatePlayer(player.id, it) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top) {
            // Only ageBand is passed by name, so the omitted name argument falls back to
            // updatePlayer's default.
            WordAgeBand.entries.forEach { band ->
                TextButton(onClick = { controller.updatePlayer(player.id, ageBand = band) }) {
                    // Only the band the player already has is drawn in Cyan. The others stay
                    // Muted.
                    Text(band.shortLabel(), color = if (player.ageBand == band) Cyan else Muted)
                }
            }
        }
        TextButton(onClick = { controller.removePlayer(player.id) },
            enabled = controller.players.size > 3) {
            Text("Supprimer", color = DangerText)
        }
    }
}

/**
 * Hand-over screen shown before a player's secret card; if currentPlayer is null it draws nothing.
 * The confirm button calls showCard, the only way forward from here apart from closing.
 */
@Composable
private fun LocalPass(controller: LocalGameController, onClose: () -> Unit) {
    val player = controller.currentPlayer ?: return
    LocalCentered(onClose) {
        Text("Passe le téléphone à", color = Muted)
        Text(player.name, fontSize = 38.sp, fontWeight = FontWeight.Black)
        Button(onClick = controller::showCard, colors = ButtonDefaults.buttonColors(containerColor = Cyan)) {
            Text("Je suis ${player.name}", color = Night)
        }
    }
}

// Saves the current setup under the typed name, then clears the name field.
private fun saveModeAndClearName(controller: LocalGameController, state: MutableState<String>) {
    // The name is read before the field is cleared; swapping these two lines would save an empty
    // name.
    controller.saveMode(readModeName(state))
    writeModeName(state, "")
}

/**
 * Only the mode's name is passed to the controller, not the mode object.
 */
private fun deleteSavedMode(controller: LocalGameController, mode: LocalSavedMode) {
    controller.deleteMode(mode.name)
}

// Body of the local game setup list: the header, the game type, vote, end and advanced
// settings, the saved modes, the players and the final actions.
private fun LazyListScope.localSetupItems(
    controller: LocalGameController,
    onBack: () -> Unit,
    setupName: MutableState<String>,
) {
    // Each section is its own lazy item so the whole setup scrolls. Every button writes straight
    // into a controller property and reads the same property back for its highlight or enabled
    // state, so the controller stays the single source of truth.
    item { LocalHeader("Partie locale", "Un téléphone, aucun compte nécessaire.", onBack) }
    item {
        LocalPanel {
            Text("Type de soirée", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // applyPreset receives the whole audience and may change several settings at once;
                // the audience already chosen is shown as a disabled button rather than a
                // highlighted one.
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
                // Mr White can be toggled only when eligibleMrWhite is true and the audience is
                // not KIDS; while disabled the checkbox still shows the stored value.
                Checkbox(
                    checked = controller.mrWhiteEnabled,
                    onCheckedChange = { controller.mrWhiteEnabled = it },
                    enabled = controller.eligibleMrWhite && controller.partyType != WordAudience.KIDS
                )
                Text("Activer Mr White")
            }
            Text("Comment on vote", color = Muted)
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
            // Read-only summary of values chosen further down; impostorBudget comes from the
            // controller and has no control on this screen.
            Text("${controller.clueRounds} tour(s) d’indices • ${controller.discussionSeconds} secondes", color = Muted)
            Text("${controller.impostorBudget} imposteur(s) pour ${controller.players.size} joueurs", color = Muted)
        }
    }
    item {
        LocalPanel {
            Text("Fin de la partie", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The current kind is disabled, and FREE is also disabled for the KIDS audience,
                // so with kids only ROUNDS or POINTS can be picked here.
                MatchEndKind.entries.forEach { kind ->
                    OutlinedButton(
                        onClick = { controller.selectEndKind(kind) },
                        enabled = controller.endKind != kind &&
                            (kind != MatchEndKind.FREE || controller.partyType != WordAudience.KIDS)
                    ) { Text(shortLabel(kind)) }
                }
            }
            // Only the sub-options of the selected end kind are shown; switching kind does not
            // touch maxRounds or targetPoints from here.
            when (controller.endKind) {
                MatchEndKind.ROUNDS -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // These buttons are never disabled. The chosen value is shown in Cyan, and a
                    // maxRounds outside 3, 5 or 8 leaves all three Muted.
                    listOf(3, 5, 8).forEach { choice ->
                        TextButton(onClick = { controller.maxRounds = choice }) { Text("$choice", color = if (controller.maxRounds == choice) Cyan else Muted) }
                    }
                }
                MatchEndKind.POINTS -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Same pattern as rounds: a targetPoints other than 10, 15 or 20 leaves every
                    // choice Muted.
                    listOf(10, 15, 20).forEach { choice ->
                        TextButton(onClick = { controller.targetPoints = choice }) { Text("$choice pts", color = if (controller.targetPoints == choice) Cyan else Muted) }
                    }
                }
                MatchEndKind.FREE -> Text("On enchaîne les manches sans vainqueur désigné.", color = Muted)
            }
        }
    }
    item {
        LocalPanel {
            Text("Réglages avancés", fontWeight = FontWeight.Black, fontSize = 20.sp)
            Text("Tours d’indices", color = Muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // repeat(3) gives indices 0 to 2, so the choices are 1, 2 and 3 clue rounds.
                repeat(3) { index ->
                    val choice = index + 1
                    OutlinedButton(onClick = { controller.clueRounds = choice }, enabled = controller.clueRounds != choice) { Text("$choice") }
                }
            }
            Text("Discussion", color = Muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Fixed discussion lengths in seconds; none is disabled, the current one is drawn
                // in Cyan.
                listOf(30, 60, 90, 120, 180).forEach { choice ->
                    TextButton(onClick = { controller.discussionSeconds = choice }) {
                        Text(
                            "${choice}s",
                            color = if (controller.discussionSeconds == choice) Cyan else Muted
                        )
                    }
                }
            }
            // take(30) caps both typing and pastes, so a 40-character paste keeps only its first
            // 30 characters.
            OutlinedTextField(
                value = setupName.value,
                onValueChange = { setupName.value = it.take(30) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nom du mode") },
                singleLine = true
            )
            // Enabled only when the name has at least one non-whitespace character, so a name made
            // only of spaces cannot be saved from here.
            OutlinedButton(
                onClick = { saveModeAndClearName(controller, setupName) },
                enabled = setupName.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Enregistrer ce mode") }
            // One row per saved mode: tapping the name applies its settings and the × deletes it.
            // The semantics description gives screen readers the mode name, which the bare ×
            // symbol does not carry.
            controller.savedModes.forEach { mode ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { controller.applyMode(mode) }, modifier = Modifier.weight(1f)) { Text(mode.name) }
                    TextButton(onClick = { deleteSavedMode(controller, mode) }) {
                        Text(
                            "×",
                            color = Tangerine,
                            modifier = Modifier.semantics { contentDescription = "Supprimer le mode ${mode.name}" }
                        )
                    }
                }
            }
        }
    }
    item { Text("Joueurs", fontWeight = FontWeight.Black, fontSize = 20.sp) }
    // Keyed by player id so each editor keeps its own field state when players are added or
    // removed before it in the list.
    items(controller.players, key = { player -> player.id }) { player ->
        LocalPlayerEditor(player, controller)
    }
    // The error becomes a list item only while setupError is non-null.
    controller.setupError?.let {
        item { Text(it, color = Tangerine, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) }
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Adding stops at 12 players; the start button is never disabled here, so any setup
            // check is left to startRound.
            OutlinedButton(onClick = { controller.addPlayer() }, enabled = controller.players.size < 12) { Text("+ Joueur") }
            Button(
                onClick = { controller.startRound() },
                colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet),
                modifier = Modifier.weight(1f)
            ) { Text("Lancer la partie") }
        }
    }
}

/**
 * currentPlayerIndex counts clues across all rounds: the remainder by the player count picks whose
 * turn it is and integer division gives the round. With 5 players and index 7, the player at
 * position 2 gives a clue in round 7 / 5 + 1 = 2.
 */
@Composable
private fun LocalClue(controller: LocalGameController, onClose: () -> Unit) {
    val player = controller.players[controller.currentPlayerIndex % controller.players.size]
    LocalCentered(onClose) {
        Text("À toi de donner un indice", color = Muted)
        Text(player.name, fontSize = 42.sp, fontWeight = FontWeight.Black)
        // Current clue round out of the total number of rounds
        Text(
            "${controller.currentPlayerIndex / controller.players.size + 1} / ${controller.clueRounds}",
            color = Cyan,
        )
        // remember keeps the same bound reference across recompositions until the controller
        // instance changes.
        Button(onClick = remember(controller) { controller::nextClue }, colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet)) { Text("Terminé") }
    }
}

/**
 * Shows the previous resultText if there is one, the length from roundDiscussionSeconds rather
 * than the setup value, and eliminated players in the order of controller.players, since the
 * filter walks that list.
 */
@Composable
private fun LocalDiscussion(controller: LocalGameController, onClose: () -> Unit) {
    LocalCentered(onClose) {
        Text("Qui bluffe ?", fontSize = 40.sp, fontWeight = FontWeight.Black)
        if (controller.resultText.isNotEmpty()) Text(controller.resultText, color = Cyan, fontSize = 20.sp, textAlign = TextAlign.Center)
        Text("Discutez ensemble pendant ${controller.roundDiscussionSeconds} secondes.", color = Muted)
        if (controller.eliminated.isNotEmpty()) Text("Éliminé(s) : " + controller.players.filter { it.id in controller.eliminated }.joinToString { it.name }, color = Muted)
        Button(onClick = remember(controller) { controller::startVote }, colors = ButtonDefaults.buttonColors(containerColor = Tangerine)) {
            Text("Solliciter le vote")
        }
    }
}

/**
 * Last-chance guess for the player whose id is currentGuesserId; if no player has that id the
 * screen is empty. The prompt differs for Mr White, each entry of guessChoices becomes a button
 * sending that text to submitGuess, and skipGuess gives the chance up.
 */
@Composable
private fun LocalGuess(controller: LocalGameController, onClose: () -> Unit) {
    val player = controller.players.firstOrNull { it.id == controller.currentGuesserId } ?: return
    LocalCentered(onClose) {
        Text("Dernière chance", color = Muted)
        Text(player.name, fontSize = 38.sp, fontWeight = FontWeight.Black)
        Text(
            if (controller.roles[player.id] == ScoringRole.MR_WHITE) "Trouve le mot et tu voles la manche." else "Trouve le mot pour marquer un point de plus.",
            color = Muted,
            textAlign = TextAlign.Center,
        )
        controller.guessChoices.forEach { choice ->
            Button(onClick = { controller.submitGuess(choice) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = CardViolet), contentPadding = PaddingValues(18.dp)) {
                Text(choice, fontSize = 20.sp)
            }
        }
        TextButton(onClick = remember(controller) { controller::skipGuess }) { Text("Passer cette chance") }
    }
}

/**
 * Secret card for the current player; a player missing from roles is treated as CREW. Only crew
 * members outside the ADULTS audience get a picture. The impostor sees the similar word for ADULTS
 * and IMPOSTEUR otherwise, Mr White sees only MR WHITE, and a tap anywhere on the card calls
 * nextReveal.
 */
@Composable
private fun LocalReveal(controller: LocalGameController, onClose: () -> Unit) {
    val player = controller.currentPlayer ?: return
    val role = controller.roles[player.id] ?: ScoringRole.CREW
    val word = controller.currentWord
    val context = LocalContext.current
    val showVisual = role == ScoringRole.CREW && controller.partyType != WordAudience.ADULTS
    // Asset decoding runs synchronously during composition, but only when the word or showVisual
    // changes, not on every recomposition.
    val visual = remember(word?.word, showVisual) { if (showVisual && word != null) context.wordVisual(word) else null }
    LocalCentered(onClose, scrolls = false) {
        Card(
            modifier = Modifier.fillMaxWidth().weight(1f).clickable(onClick = controller::nextReveal),
            shape = RoundedCornerShape(34.dp),
            colors = CardDefaults.cardColors(containerColor = CardViolet),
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
                    // Same size as the image, so the word sits at the same height on every card
                    // whatever the role.
                    Spacer(Modifier.size(132.dp))
                }
                Text(
                    when (role) {
                        ScoringRole.CREW -> word?.word.orEmpty()
                        ScoringRole.IMPOSTOR -> if (controller.partyType == WordAudience.ADULTS) word?.similar.orEmpty() else "IMPOSTEUR"
                        ScoringRole.MR_WHITE -> "MR WHITE"
                    },
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                // hintFor may return null, in which case neither the hint nor its spacer is added.
                controller.hintFor(player)?.let {
                    Spacer(Modifier.height(18.dp))
                    Text("Une idée : $it", color = Cyan, fontSize = 20.sp)
                }
                Spacer(Modifier.height(18.dp))
                Text("Touche toute la carte quand tu as mémorisé.", color = Muted)
            }
        }
    }
}

/**
 * Ranks by score with a missing score counted as 0. sortedByDescending is stable, so tied players
 * keep their list order and the first of them is named as winner. newMatch keeps the group for
 * another match while reset leaves it.
 */
@Composable
private fun LocalVictory(controller: LocalGameController, onClose: () -> Unit) {
    val sorted = controller.players.sortedByDescending { controller.scores[it.id] ?: 0 }
    LocalCentered(onClose) {
        Text("Partie terminée", color = Muted)
        Text(sorted.firstOrNull()?.name.orEmpty(), fontSize = 40.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Text("remporte la partie 🏆", color = Cyan, fontSize = 20.sp)
        sorted.forEachIndexed { index, player ->
            Text("${index + 1}. ${player.name} — ${controller.scores[player.id] ?: 0} pt", color = Muted)
        }
        Button(onClick = controller::newMatch, colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet)) { Text("Nouvelle partie") }
        TextButton(onClick = controller::reset) { Text("Nouveau groupe") }
    }
}

/**
 * In COLLECTIVE mode the VOTE phase shows the table verdict and returns early; a DUEL always uses
 * one ballot per voter, even in collective mode. Candidates exclude the voter and eliminated
 * players, and during a duel anyone outside duelCandidates.
 */
@Composable
private fun LocalVote(controller: LocalGameController, onClose: () -> Unit) {
    if (controller.voteMode == LocalVoteMode.COLLECTIVE && controller.phase == LocalPhase.VOTE) {
        return LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            localCollectiveVote(controller, onClose)
        }
    }
    val voter = controller.currentPlayer ?: return
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { LocalHeader(if (controller.phase == LocalPhase.DUEL) "Duel" else "Vote secret", "À ${voter.name} de voter.", onClose) }
        items(controller.players.filter { candidate -> candidate.id != voter.id && candidate.id !in controller.eliminated && (controller.phase != LocalPhase.DUEL || candidate.id in controller.duelCandidates) }, key = { it.id }) { candidate ->
            Button(onClick = { controller.vote(candidate.id) }, modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(16.dp), colors = ButtonDefaults.buttonColors(containerColor = PanelRaised)) {
                Icon(Icons.Outlined.HowToVote, null)
                Spacer(Modifier.width(10.dp))
                Text(candidate.name)
            }
        }
        // Sends null to vote, for a ballot cast against nobody.
        item { OutlinedButton({ controller.vote(null) }, Modifier.fillMaxWidth()) { Text("Je choisis de ne voter contre personne") } }
    }
}

/**
 * Lists each player not yet eliminated with a button that passes that player's id to vote; it
 * offers no vote against nobody.
 */
@Composable
private fun LocalCollectiveVote(controller: LocalGameController, onClose: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { LocalHeader("Vote collectif", "Désignez ensemble le joueur à éliminer.", onClose) }
        items(controller.players.filter { it.id !in controller.eliminated }, key = { it.id }) { candidate ->
            Button({ controller.vote(candidate.id) }, Modifier.fillMaxWidth()) { Text(candidate.name) }
        }
    }
}

/**
 * Collective verdict body: the header, one item per player still in play keyed by id, and a final
 * button passing null to resolveCollectiveVote for the everyone-bluffs outcome. candidates is
 * computed once per call, so the count and the key lambda index the same snapshot.
 */
private fun LazyListScope.localCollectiveVote(
    controller: LocalGameController,
    onClose: () -> Unit
) {
    item { LocalHeader("Verdict de la table", "Tous ensemble : qui est l’intrus ?", onClose) }
    val candidates = controller.players.filter { !controller.eliminated.contains(it.id) }
    items(
        count = candidates.size,
        key = { index -> candidates[index].id }
    ) { index ->
        LocalCollectiveVoteItem(candidates, controller)(this, index)
    }
    item {
        OutlinedButton(
            onClick = remember(controller) { { controller.resolveCollectiveVote(null) } },
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Tout le monde bluffe") }
        )
    }
}

/**
 * Shows resultText, the round's word and the scores highest first. matchIsOver decides whether the
 * main button leads to the podium or straight to the next round, and the last button calls reset
 * in either case.
 */
@Composable
private fun LocalResult(controller: LocalGameController, onClose: () -> Unit) {
    LocalCentered(onClose) {
        Text(
            controller.resultText,
            fontSize = 30.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center
        )
        Text("Le mot était ${controller.currentWord?.word}", color = Cyan, fontSize = 22.sp)
        controller.players.sortedByDescending { controller.scores[it.id] ?: 0 }.forEach {
            Text("${it.name} — ${controller.scores[it.id] ?: 0} pt", color = Muted)
        }
        // Once the match is over, the next-round button is replaced by the podium.
        if (controller.matchIsOver) {
            Button(
                onClick = remember(controller) { controller::showVictory },
                colors = ButtonDefaults.buttonColors(containerColor = Tangerine),
                content = showPodiumButtonContent
            )
        } else {
            Button(
                onClick = remember(controller) { controller::startRound },
                colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet),
                content = { Text("Manche suivante", fontWeight = FontWeight.Bold) }
            )
        }
        TextButton(
            onClick = remember(controller) { controller::reset },
            content = { Text("Terminer la soirée") }
        )
    }
}

@Composable
private fun LocalCentered(onClose: () -> Unit, scrolls: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // Scrolls, so the buttons below a long result or a 12-player list stay reachable. The reveal
    // card fills the height that is left instead, which a scrolling column does not have.
    Column(
        Modifier.fillMaxSize().then(if (scrolls) Modifier.verticalScroll(rememberScrollState()) else Modifier).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Every screen built on this wrapper starts with the same header, so its close button
        // always runs the caller's onClose.
        LocalHeader("Kibluff", "Partie locale", onClose)
        content()
    }
}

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

/**
 * The 56 dp close button sits on the left and the weighted column takes all remaining width, so
 * long titles wrap instead of pushing the button off screen.
 */
@Composable
private fun LocalHeader(title: String, subtitle: String, onClose: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onClose, modifier = Modifier.size(56.dp)) { quitButtonContent() }
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Text(subtitle, color = Muted)
        }
    }
}

/**
 * Rounded card used for each setup section and each player editor; its children are stacked with
 * 10 dp between them.
 */
@Composable
private fun LocalPanel(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = CardViolet)
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/**
 * Picks age-neutral hint topics for a theme. The theme goes through normalizeForComparison first,
 * so each key has to be written in the form that function outputs; any theme that matches no key
 * gets GenericKidHints. Objects share their list with games and toys, places with travel, and each
 * themed list has six entries against seven in the generic one.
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
 * Labels for the end-kind buttons; the when is exhaustive, so a new MatchEndKind entry will not
 * compile until it has a label.
 */
private fun shortLabel(kind: MatchEndKind): String =
    when (kind) { MatchEndKind.ROUNDS -> "Manches"; MatchEndKind.POINTS -> "Points"; MatchEndKind.FREE -> "Libre" }

/**
 * File names found under word-photos; null means the folder has not been listed yet.
 */
private var bundledWordPhotos: Set<String>? = null

/**
 * Compact labels that fit four age band buttons on one row of the player card.
 */
private fun WordAgeBand.shortLabel(): String = when (this) {
    WordAgeBand.SIX_TO_NINE -> "6\u20139"
    WordAgeBand.TEN_TO_THIRTEEN -> "10\u201313"
    WordAgeBand.FOURTEEN_TO_SEVENTEEN -> "14\u201317"
    WordAgeBand.ADULT -> "18+"
}

/**
 * Nullable receiver, so the result of a role lookup can call label() directly and gets inconnu
 * when no role was found.
 */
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
    // codePoints() gives whole Unicode code points, so a surrogate pair counts as one value.
    val codePoints = emoji.codePoints().toArray().toList()
    val hasZeroWidthJoiner = codePoints.contains(0x200d)
    // Each code point becomes lowercase hex without padding. Example: [0x2764, 0xfe0f] has no
    // joiner and gives 2764; [0x1f3f3, 0xfe0f, 0x200d, 0x1f308] drops the inner fe0f and gives
    // 1f3f3-200d-1f308; [0x1f441, 0x200d, 0x1f5e8, 0xfe0f] keeps the final one and gives
    // 1f441-200d-1f5e8-fe0f.
    return codePoints
        .mapIndexedNotNull { index, codePoint ->
            when {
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
    // Example: if normalization yields "pomme de terre" the slug is pomme-de-terre. Runs of spaces
    // or punctuation collapse into one dash because empty pieces are filtered out, and a word with
    // no letters or digits gives an empty slug.
    val canonical = normalizeForComparison(word)
    val cleaned = canonical.map { if (it.isLetterOrDigit()) it else ' ' }.joinToString("")
    return cleaned.trim().split(' ').filter { it.isNotEmpty() }.joinToString("-")
}

/**
 * wordPhotoNames liste une seule fois les photos de mots fournies dans les assets.
 */
private fun Context.wordPhotoNames(): Set<String> {
    // After the first call the cached set is returned; an empty set from a failed or missing
    // listing is cached too, so the folder is not listed again.
    bundledWordPhotos?.let { return it }
    // runCatching turns an exception from assets.list into null, and a null listing becomes an
    // empty set.
    val names = runCatching { assets.list("word-photos")?.toSet() }.getOrNull().orEmpty()
    bundledWordPhotos = names
    return names
}

/**
 * wordVisual charge la photo du mot si elle existe, sinon l'image de son emoji.
 */
private fun Context.wordVisual(word: LocalWord): ImageBitmap? {
    // A photo is opened only when the slug plus .jpg is in the listing, so missing photos cost no
    // asset lookup. If the photo is absent or fails to decode, the emoji image is tried, and the
    // result is null when that is missing too.
    val photoName = "${photoAssetSlug(word.word)}.jpg".takeIf { it in wordPhotoNames() }
    val photo = photoName?.let { decodeAsset("word-photos/$it") }
    if (photo != null) return photo
    return decodeAsset("word-images/${emojiAssetKey(word.emoji)}.png")
}

/**
 * decodeAsset décode une image des assets, ou renvoie null si elle est absente ou illisible.
 */
private fun Context.decodeAsset(path: String): ImageBitmap? =
    runCatching {
        // use closes the stream even when decoding throws; decodeStream returns null for data it
        // cannot decode, and any exception from open becomes null through runCatching.
        assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
    }.getOrNull()

/** The local game: one screen a phase; [onClose] leaves it for the home screen. */
@Composable
internal fun LocalGame(controller: LocalGameController, onClose: () -> Unit) {
    // The when covers every LocalPhase entry; VOTE and DUEL share LocalVote, which tells them
    // apart through controller.phase.
    when (controller.phase) {
        LocalPhase.SETUP -> LocalSetup(controller, onClose)
        LocalPhase.PASS -> LocalPass(controller, onClose)
        LocalPhase.REVEAL -> LocalReveal(controller, onClose)
        LocalPhase.CLUE -> LocalClue(controller, onClose)
        LocalPhase.DISCUSSION -> LocalDiscussion(controller, onClose)
        LocalPhase.VOTE, LocalPhase.DUEL -> LocalVote(controller, onClose)
        LocalPhase.GUESS -> LocalGuess(controller, onClose)
        LocalPhase.RESULT -> LocalResult(controller, onClose)
        LocalPhase.VICTORY -> LocalVictory(controller, onClose)
    }
}

@Composable
private fun LocalSetup(controller: LocalGameController, onClose: () -> Unit) {
    // rememberSaveable keeps the typed mode name across configuration changes such as rotation;
    // every other setup value lives in the controller.
    val setupName = rememberSaveable { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        localSetupItems(controller, onClose, setupName)
    }
}

package com.peldazo.imposteur.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.HowToVote
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LocalVictory(controller: LocalGameController, onClose: () -> Unit) {
    // sortedByDescending is stable, so tied scores keep the order of controller.players, and the
    // earlier player is shown as winner. A player with no score entry counts as 0.
    val sorted = controller.players.sortedByDescending { controller.scores[it.id] ?: 0 }
    LocalCentered(onClose) {
        Text("Partie terminée", color = muted)
        // With no players, firstOrNull gives null and orEmpty shows a blank name instead of
        // throwing.
        Text(sorted.firstOrNull()?.name.orEmpty(), fontSize = 40.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Text("remporte la partie 🏆", color = cyan, fontSize = 20.sp)
        sorted.forEachIndexed { index, player ->
            Text("${index + 1}. ${player.name} — ${controller.scores[player.id] ?: 0} pt", color = muted)
        }
        Button(onClick = controller::reset, colors = ButtonDefaults.buttonColors(containerColor = electricViolet)) { Text("Nouvelle partie") }
        TextButton(onClick = controller::reset) { Text("Nouveau groupe") }
    }
}

@Composable
private fun LocalVote(controller: LocalGameController, onClose: () -> Unit) {
    // The collective screen only replaces the secret vote in the VOTE phase. In DUEL, collective
    // mode still falls through to one voter at a time.
    if (controller.voteMode == LocalVoteMode.COLLECTIVE && controller.phase == LocalPhase.VOTE) return LocalCollectiveVote(controller, onClose)
    // With no current player, nothing is drawn.
    val voter = controller.currentPlayer ?: return
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { LocalHeader(if (controller.phase == LocalPhase.DUEL) "Duel" else "Vote secret", "À ${voter.name} de voter.", onClose) }
        // The voter can't pick themselves or an eliminated player. During a duel, only
        // duelCandidates can be chosen.
        items(controller.players.filter { candidate -> candidate.id != voter.id && candidate.id !in controller.eliminated && (controller.phase != LocalPhase.DUEL || candidate.id in controller.duelCandidates) }, key = { it.id }) { candidate ->
            Button(onClick = { controller.vote(candidate.id) }, modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(16.dp), colors = ButtonDefaults.buttonColors(containerColor = panelRaised)) {
                Icon(Icons.Outlined.HowToVote, null)
                Spacer(Modifier.width(10.dp))
                Text(candidate.name)
            }
        }
        // vote(null) records an abstention rather than a target.
        item { OutlinedButton({ controller.vote(null) }, Modifier.fillMaxWidth()) { Text("Je choisis de ne voter contre personne") } }
    }
}

@Composable
private fun LocalCollectiveVote(controller: LocalGameController, onClose: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { LocalHeader("Vote collectif", "Désignez ensemble le joueur à éliminer.", onClose) }
        // There is no single voter here, so every player still in the game is a candidate.
        items(controller.players.filter { it.id !in controller.eliminated }, key = { it.id }) { candidate ->
            Button({ controller.vote(candidate.id) }, Modifier.fillMaxWidth()) { Text(candidate.name) }
        }
    }
}

@Composable
private fun LocalResults(controller: LocalGameController, onClose: () -> Unit) {
    // The message follows the last entry of eliminated. An empty list reads as "no absolute
    // majority".
    val targetId = controller.eliminated.lastOrNull()
    val target = controller.player(targetId ?: "")
    val result = when {
        targetId == null -> "Les impostors passent : personne n’a reçu une majorité absolue."
        // The Undercover test comes before the impostor test, so a target matching both gets the
        // "no one wins" message.
        targetId == controller.undercover?.id -> "L’Undercover fausse donc ${target?.name} a été éliminé. Personne ne gagne ce tour."
        controller.impostors.any { it.id == targetId } -> "L’impostor ${target?.name} a été démasqué : les citoyens marquent 1 point."
        else -> "Un citoyen, ${target?.name}, a été éliminé : les impostors marquent 1 point."
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { LocalHeader("Résultat du vote", result, onClose) }
        items(controller.players, key = { it.id }) { player ->
            val vote = controller.scanVotes[player.id]
            Row(Modifier.localPanel(Modifier.fillMaxWidth().padding(12.dp)), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // Stars are padded to three, e.g. stars = 1 gives "★☆☆". More than three are not
                // cut, and a negative count makes repeat throw.
                Text("${player.name} ${"★".repeat(player.stars).padEnd(3, '☆')}", color = Color.White)
                if (vote == null) {
                    Text("Aucun vote", color = muted, fontSize = 12.sp)
                } else {
                    val voted = controller.player(vote.votedFor)
                    // An abstention or an id with no matching player shows the "votes against no
                    // one" label.
                    Text("${voted?.name ?: "Ne vote contre personne"} • ${vote.confidence}", color = cyan, fontSize = 12.sp)
                }
            }
        }
        // Advancing is only offered once someone has been eliminated.
        if (controller.eliminated.isNotEmpty()) item { Button({ controller.advanceAfterRound() }, Modifier.fillMaxWidth()) { Text("Relancer le mot dans une nouvelle salle") } }
    }
}

@Composable
private fun LocalHeader(title: String, subtitle: String, onClose: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { Text(title, fontSize = 28.sp, fontWeight = FontWeight.Black, color = Color.White); Text(subtitle, color = muted) }
        IconButton(onClose) { Icon(Icons.Outlined.Close, "Quitter") }
    }
}

@Composable
private fun LocalCentered(onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        content()
        Spacer(Modifier.height(14.dp))
        OutlinedButton(onClose) { Text("Retour à l’accueil") }
    }
}

@Composable
private fun RevealPhase.badgeColor(): Color = when (this) { RevealPhase.HIDDEN -> amber; RevealPhase.REVEALED -> cyan; RevealPhase.VOTING -> electricViolet; RevealPhase.TIE -> amber; RevealPhase.FINISHED -> success }
/**
 * extra is applied first, so its padding sits outside the rounded background and border, acting as
 * a margin.
 */
private fun Modifier.localPanel(extra: Modifier = Modifier) = then(extra).background(panelRaised, RoundedCornerShape(20.dp)).border(1.dp, Color.White.copy(.08f), RoundedCornerShape(20.dp))

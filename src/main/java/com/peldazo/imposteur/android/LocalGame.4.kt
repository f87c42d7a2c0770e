package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This emits items into the caller's lazy list rather than building its own list.
 */
private fun LazyListScope.localCollectiveVote(
    controller: LocalGameController,
    onClose: () -> Unit
) {
    item { LocalHeader("Verdict de la table", "Tous ensemble : qui est l’intrus ?", onClose) }
    // Only players not yet eliminated are listed. Rows are keyed by player id, so each row keeps
    // its own state as the list shrinks, and ids must be unique, since a lazy list rejects
    // duplicate keys.
    items(
        items = controller.players.filter { !controller.eliminated.contains(it.id) },
        key = { it.id }
    ) { player ->
        LocalCollectiveVoteRow(player, controller)
    }
    item {
        // Passing null resolves the vote without accusing anyone. Remembering the lambda per
        // controller keeps it the same object across recompositions.
        OutlinedButton(
            onClick = remember(controller) { { controller.resolveCollectiveVote(null) } },
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Tout le monde bluffe") }
        )
    }
}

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
        // A player with no score entry counts as 0. The sort is stable, so tied players stay in
        // their original order.
        controller.players.sortedByDescending { controller.scores[it.id] ?: 0 }.forEach {
            Text("${it.name} — ${controller.scores[it.id] ?: 0} pt", color = Muted)
        }
        // Once the match is over, the next-round button is replaced by a full restart.
        if (controller.matchIsOver) {
            Button(
                onClick = remember(controller) { controller::restartMatch },
                colors = ButtonDefaults.buttonColors(containerColor = Tangerine),
                content = { Text("Nouvelle partie", fontWeight = FontWeight.Bold) }
            )
        } else {
            Button(
                onClick = remember(controller) { controller::nextRound },
                colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet),
                content = { Text("Manche suivante", fontWeight = FontWeight.Bold) }
            )
        }
        // Ending the evening stays available whether or not the match is over.
        TextButton(
            onClick = remember(controller) { controller::endMatch },
            content = { Text("Terminer la soirée") }
        )
    }
}

@Composable
private fun LocalCentered(onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LocalHeader("Kibluff", "Partie locale", onClose)
        content()
    }
}

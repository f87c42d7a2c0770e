package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.ScoringRole

@Composable
private fun LocalClue(controller: LocalGameController, onClose: () -> Unit) {
    // currentPlayerIndex runs across all clue rounds, so the modulo picks the seat and the
    // division below gives the round: with 4 players, index 5 is seat 1 in round 2. players must
    // be non-empty, or both operations divide by zero and throw.
    val player = controller.players[controller.currentPlayerIndex % controller.players.size]
    LocalCentered(onClose) {
        Text("À toi de donner un indice", color = muted)
        Text(player.name, fontSize = 42.sp, fontWeight = FontWeight.Black)
        // Current clue round out of the total number of rounds
        Text(
            "${controller.currentPlayerIndex / controller.players.size + 1} / ${controller.clueRounds}",
            color = cyan,
        )
        // remember keys the bound reference on controller, so the same onClick is reused until a
        // different controller is passed.
        Button(onClick = remember(controller) { controller::nextClue }, colors = ButtonDefaults.buttonColors(containerColor = electricViolet)) { Text("Terminé") }
    }
}

@Composable
private fun LocalDiscussion(controller: LocalGameController, onClose: () -> Unit) {
    LocalCentered(onClose) {
        Text("Qui bluffe ?", fontSize = 40.sp, fontWeight = FontWeight.Black)
        if (controller.resultText.isNotEmpty()) Text(controller.resultText, color = cyan, fontSize = 20.sp, textAlign = TextAlign.Center)
        Text("Discutez ensemble pendant ${controller.roundDiscussionSeconds} secondes.", color = muted)
        // eliminated holds ids, so names appear in players order, not elimination order.
        if (controller.eliminated.isNotEmpty()) Text("Éliminé(s) : " + controller.players.filter { it.id in controller.eliminated }.joinToString { it.name }, color = muted)
        Button(onClick = remember(controller) { controller::startVote }, colors = ButtonDefaults.buttonColors(containerColor = tangerine)) {
            Text("Solliciter le vote")
        }
    }
}

@Composable
private fun LocalGuess(controller: LocalGameController, onClose: () -> Unit) {
    // If no player matches currentGuesserId, nothing is drawn, not even the close control.
    val player = controller.players.firstOrNull { it.id == controller.currentGuesserId } ?: return
    LocalCentered(onClose) {
        Text("Dernière chance", color = muted)
        Text(player.name, fontSize = 38.sp, fontWeight = FontWeight.Black)
        Text(
            if (controller.roles[player.id] == ScoringRole.MR_WHITE) "Trouve le mot et tu voles la manche." else "Trouve le mot pour marquer un point de plus.",
            color = muted,
            textAlign = TextAlign.Center,
        )
        controller.guessChoices.forEach { choice ->
            Button(onClick = { controller.submitGuess(choice) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = cardViolet), contentPadding = PaddingValues(18.dp)) {
                Text(choice, fontSize = 20.sp)
            }
        }
        TextButton(onClick = remember(controller) { controller::skipGuess }) { Text("Passer cette chance") }
    }
}

package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.rules.WordAgeBand

// Reads the mode name typed in the setup screen.
private fun readModeName(state: MutableState<String>): String {
    return state.value
}

private fun writeModeName(state: MutableState<String>, s: String) {
    state.value = s
}

@Composable
private fun LocalPlayerEditor(player: LocalPlayer, controller: LocalGameController) {
    LocalPanel {
        OutlinedTextField(
            value = player.name, onValueChange = { controller.updatePlayer(player.id, it) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top) {
            // One button per age band, in entry order. Each click updates only the age band for
            // this player id.
            WordAgeBand.entries.forEach { band ->
                TextButton(onClick = { controller.updatePlayer(player.id, ageBand = band) }) {
                    // Only the band the player already has is drawn in cyan. The others stay
                    // muted.
                    Text(shortLabel(band), color = if (player.ageBand == band) cyan else muted)
                }
            }
        }
        TextButton(onClick = { controller.removePlayer(player.id) },
            enabled = controller.players.size > 3) {
            Text("Supprimer", color = danger)
        }
    }
}

@Composable
private fun LocalPass(controller: LocalGameController, onClose: () -> Unit) {
    // With no current player nothing is drawn, and onClose is never reached.
    val player = controller.currentPlayer ?: return
    LocalCentered(onClose) {
        Text("Passe le téléphone à", color = muted)
        Text(player.name, fontSize = 38.sp, fontWeight = FontWeight.Black)
        Button(onClick = controller::revealCurrent, colors = ButtonDefaults.buttonColors(containerColor = cyan)) {
            Text("Je suis ${player.name}", color = night)
        }
    }
}

// Saves the current setup under the typed name, then clears the name field.
private fun saveModeAndClearName(controller: LocalGameController, state: MutableState<String>) {
    // The name is read before the field is cleared. Reversing the two calls would pass the cleared
    // text to saveMode.
    controller.saveMode(readModeName(state))
    writeModeName(state, "")
}

private fun deleteSavedMode(controller: LocalGameController, mode: LocalSavedMode) {
    controller.deleteMode(mode.name)
}

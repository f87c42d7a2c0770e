package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.peldazo.imposteur.room.PrivatePlayerState
import com.peldazo.imposteur.room.RoomPlayerSummary
import com.peldazo.imposteur.room.RoomRole

/**
 * The secret card of one seat this device controls: hidden until revealed, then its role and word
 * until the player says it is seen.
 */
@Composable
internal fun RoleCard(
    state: PrivatePlayerState,
    playerName: String,
    revealed: Boolean,
    acknowledged: Boolean,
    onReveal: () -> Unit,
    onAcknowledge: () -> Unit,
) {
    KibluffCard(if (revealed) Cyan else ElectricViolet) {
        SectionTitle("Carte de $playerName")
        if (!revealed) {
            Text("Vérifie que personne ne regarde l’écran.", color = Muted)
            Button(onClick = onReveal, modifier = Modifier.fillMaxWidth()) { Text("Voir ma carte") }
            return@KibluffCard
        }
        Text(
            when (state.role) {
                RoomRole.MR_WHITE -> "MR WHITE"
                // An impostor without a word plays blind; with one, it is the close word.
                RoomRole.IMPOSTOR -> state.word ?: "IMPOSTEUR"
                RoomRole.CREW -> state.word.orEmpty()
            },
            fontSize = 34.sp,
            fontWeight = FontWeight.Black,
        )
        state.theme?.let { Text("Thème : $it", color = Cyan) }
        if (!acknowledged) {
            OutlinedButton(onClick = onAcknowledge, modifier = Modifier.fillMaxWidth()) { Text("J’ai mémorisé") }
        }
    }
}

/** The ballot of one voter this device controls: one button a candidate. */
@Composable
internal fun VoteCard(
    voter: RoomPlayerSummary,
    candidates: List<RoomPlayerSummary>,
    onVote: (String) -> Unit,
) {
    KibluffCard(Tangerine) {
        SectionTitle("Vote de ${voter.name}")
        candidates.forEach { candidate ->
            Button(
                onClick = { onVote(candidate.id) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = PanelRaised),
            ) { Text(candidate.name) }
        }
    }
}

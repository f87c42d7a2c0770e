/*
 * Shows a dialog that calls onUnlock only after an uninterrupted press on a round target lasting
 * ParentalGate.HOLD_MILLIS, or through a plain button when touch exploration is on. The press is
 * handled in the pointerInput coroutine. It sets the holding state that recolours and relabels the
 * target, waits for release under a timeout, and clears holding however the wait ends. Dismissing
 * the dialog and the back button both call onDismiss. The only state it keeps is whether a press
 * is in progress.
 */
package com.peldazo.imposteur.android

import android.view.accessibility.AccessibilityManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.withTimeoutOrNull

@Composable
fun ParentalGateDialog(onUnlock: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Read once per dialog and never refreshed, so turning touch exploration on or off while the
    // dialog is open has no effect until it is shown again. A missing service counts as disabled.
    val accessibilityEnabled = remember {
        context.getSystemService(AccessibilityManager::class.java)?.isTouchExplorationEnabled == true
    }
    // Not saveable: it tracks only the press in progress and starts as false each time the dialog
    // enters composition.
    var holding by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Zone parents") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Elle dépense des jetons et peut mener à un achat. " +
                        "Un parent l’ouvre en maintenant le bouton appuyé 3 secondes.",
                    textAlign = TextAlign.Center,
                )
                // Drawn in the accent colour only while a press is in progress.
                Box(
                    modifier = Modifier
                        .size(132.dp)
                        .background(
                            if (holding) ParentalGateAccent else ParentalGateSurface,
                            CircleShape,
                        )
                        .semantics {
                            // Gives screen readers a description of the target, whose visible text
                            // is only a one-word prompt.
                            contentDescription = "Maintiens appuyé pour ouvrir la boutique"
                        }
                        .pointerInput(Unit) {
                            // onPress is the only callback given, so taps and long presses do
                            // nothing beyond the timed hold below.
                            detectTapGestures(
                                onPress = {
                                    holding = true
                                    try {
                                        // A null result means the press lasted the full 3 seconds.
                                        val released = withTimeoutOrNull(ParentalGate.HOLD_MILLIS) { tryAwaitRelease() }
                                        // tryAwaitRelease returns true on release and false on a
                                        // cancelled gesture, and both are non-null, so lifting or
                                        // sliding off before the limit never unlocks; onUnlock
                                        // fires at the timeout while the finger is still down.
                                        if (released == null) onUnlock()
                                    } finally {
                                        // Placed in finally so the target returns to its idle look
                                        // after an unlock, an early release or a cancelled press
                                        // coroutine.
                                        holding = false
                                    }
                                },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label follows holding, so it changes as soon as a press starts and
                    // reverts when the finally block clears the flag.
                    Text(
                        if (holding) "Continue…" else "Maintiens",
                        fontWeight = FontWeight.Black,
                        fontSize = 17.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(12.dp),
                    )
                }
                Text(
                    "Aucune donnée n’est enregistrée. Ce geste évite seulement qu’un jeune enfant ouvre la boutique tout seul.",
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        },
        confirmButton = {
            if (accessibilityEnabled) {
                // Under touch exploration this plain button is the only way to unlock besides the
                // 3-second hold.
                TextButton(onClick = onUnlock) { Text("Ouvrir") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Retour") }
        },
    )
}

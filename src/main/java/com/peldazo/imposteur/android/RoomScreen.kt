/*
 * Renders the online-table part of the app in Compose. The lobby items let a signed-in account
 * choose who plays on this device and then create, join or publicly match a table. The room screen
 * draws one table from the controller's current access: the snapshot, the private state and the
 * member id. The snapshot's phase decides which list items appear between the header, the voice
 * card, the score list and the chat. Player actions go back through the RoomController, so the UI
 * itself holds only local state: text drafts, reveal and acknowledge maps tied to the round, and
 * dialog flags. Rating and reporting after a round run as coroutines in the scope the caller
 * passes in.
 */
package com.peldazo.imposteur.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.peldazo.imposteur.android.ComposableSingletonsMainActivity as Texts
import com.peldazo.imposteur.room.RoomPartyType
import com.peldazo.imposteur.room.RoomPhase
import com.peldazo.imposteur.room.RoomRoundResolution
import com.peldazo.imposteur.room.RoomVoteMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The when is an exhaustive expression over the enum, so RoomPartyType has exactly these three
 * entries; a new entry would not compile until it gets a label here. The labels feed both the
 * create buttons and the table header.
 */
private fun RoomPartyType.label(): String = when (this) {
    RoomPartyType.KIDS -> "Enfants"
    RoomPartyType.FAMILY -> "Famille"
    RoomPartyType.ADULTS -> "Adultes"
}

/** The online part of the home screen once signed in: create, join or find a table. */
internal fun LazyListScope.roomLobbyItems(account: AccountController, room: RoomController, joinCode: MutableState<String>) {
    // Without a token the lobby adds no item at all. The token captured here is the one that every
    // create, join and public-match call sends.
    val token = account.token ?: return
    item {
        val context = LocalContext.current
        // The adult flag survives recreation through rememberSaveable. The seated profile list
        // below uses plain remember, so selected profiles reset when the activity is recreated.
        var adultPlays by rememberSaveable { mutableStateOf(true) }
        val seatedProfiles = remember { mutableStateListOf<String>() }
        // Ids whose profile is no longer in account.profiles are dropped before sending, and order
        // follows selection order. Example: selecting p2 then p1, with p2 since deleted, sends
        // [p1].
        val seats = seatedProfiles.filter { id -> account.profiles.any { it.id == id } }
        KibluffCard(Tangerine) {
            SectionTitle("Tables en ligne")
            Text("Qui joue sur cet appareil ?", color = Muted)
            // The whole row handles the toggle, and the Checkbox gets a null onCheckedChange so it
            // only displays the state and a tap is not handled twice.
            Row(Modifier.toggleable(adultPlays) { adultPlays = it }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = adultPlays, onCheckedChange = null)
                // Shows the session's display name, or an empty label while no session is loaded.
                Text(account.session?.account?.displayName.orEmpty())
            }
            account.profiles.forEach { profile ->
                val seated = profile.id in seatedProfiles
                // toggleable passes the new value. An id is added only when it was absent and
                // removed only when present, so the list never holds duplicates.
                Row(Modifier.toggleable(seated) { if (it) seatedProfiles += profile.id else seatedProfiles -= profile.id }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = seated, onCheckedChange = null)
                    Text(profile.name)
                }
            }
            Text("Créer une table", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One button per party type; each creates a table of that type with the current
                // seats and adult flag. All of them are disabled while the controller is working.
                RoomPartyType.entries.forEach { type ->
                    OutlinedButton(onClick = { room.create(token, type, seats, adultPlays) }, enabled = !room.working) { Text(type.label()) }
                }
            }
            // Input is upper-cased and cut to six characters, e.g. typing "abc1234" leaves
            // "ABC123". The value lives in the caller's joinCode state, not in this item.
            OutlinedTextField(joinCode.value, { joinCode.value = it.uppercase().take(6) }, Modifier.fillMaxWidth(), label = Texts.roomCodeLabel, singleLine = true)
            // Join needs a non-blank code and no request in flight. The code is not checked for
            // length, so a three-character code is still sent.
            Button(
                onClick = { room.join(token, joinCode.value, seats, adultPlays) },
                enabled = !room.working && joinCode.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Rejoindre la table") }
            // The invite QR holds the invite link: the camera reads it and opens the app with its code.
            TextButton(
                onClick = { runCatching { context.startActivity(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) }.onFailure { room.fail("Aucune application ne peut lire le QR code.") } },
                content = Texts.scanQrCodeButtonContent,
            )
            // While a public search runs, the waiting count and a cancel action replace the find
            // button. The find button is not disabled by room.working.
            if (room.searchingPublic) {
                Text("Recherche d’une table publique… ${room.publicSearchCount} joueur(s) en attente", color = Cyan)
                // remember(room) keeps one handler object per controller across recompositions; a
                // new one is built only when room changes.
                TextButton(onClick = remember(room) { CancelPublicMatchFunction(room) }, content = Texts.cancelSearchButtonContent)
            } else {
                OutlinedButton(onClick = { room.publicMatch(token) }, modifier = Modifier.fillMaxWidth()) { Text("Trouver une table publique") }
            }
        }
    }
}

/** The table while [RoomController.access] is set: its round phase by phase, voice and chat. */
@Composable
internal fun RoomScreen(account: AccountController, room: RoomController, scope: CoroutineScope) {
    // Nothing is drawn without access. Everything below reads its snapshot, private state and
    // member id from this one value.
    val access = room.access ?: return
    val snapshot = access.snapshot
    val token = account.token
    val controlled = room.controlledPlayerIds
    // Both maps are remembered per roundId, so a new round starts with every private card hidden
    // and unacknowledged again.
    val revealed = remember(snapshot.roundId) { mutableStateMapOf<String, Boolean>() }
    val acknowledged = remember(snapshot.roundId) { mutableStateMapOf<String, Boolean>() }
    // Saved so that the end-table confirmation stays open across recreation.
    var confirmEnd by rememberSaveable { mutableStateOf(false) }
    // Review candidates load once per round result. The effect restarts only when roundId changes,
    // so recompositions in the same result phase do not reload, and without a token nothing loads.
    if (snapshot.phase == RoomPhase.ROUND_RESULT && token != null) {
        LaunchedEffect(snapshot.roundId) { withContext(Dispatchers.Main.immediate) { room.loadReviewCandidates(token) } }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            KibluffCard(Cyan) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionTitle("Table ${snapshot.code}")
                    // weight(1f) gives the status the remaining width and pushes the leave button
                    // to the row's end.
                    Text("  ${room.status}", color = Muted, modifier = Modifier.weight(1f))
                    TextButton(onClick = remember(room) { LeaveRoomAction(room) }, content = Texts.leaveButtonContent)
                }
                Text("${snapshot.config.partyType.label()} · manche ${snapshot.roundNumber}", color = Muted)
                if (snapshot.phase == RoomPhase.LOBBY) {
                    // The invite QR shows only in the lobby. The bitmap is built once per code,
                    // and FilterQuality.None keeps its modules hard-edged when scaled up to 160
                    // dp.
                    Image(remember(snapshot.code) { roomInviteBitmap(snapshot.code) }, "QR code d’invitation", Modifier.size(160.dp), filterQuality = FilterQuality.None)
                }
            }
        }
        // The voice card needs both the table's voice flag and a token, because connecting to
        // voice sends the token.
        if (snapshot.voice.enabled && token != null) item { VoiceCard(room, token) }
        item {
            KibluffCard(ElectricViolet) {
                // A player's member is the first member whose controlled ids include that player.
                // Several players controlled from one device therefore all show that member's
                // host, ready and connection marks.
                snapshot.players.sortedWith(ScoreDescendingComparator()).forEach { player ->
                    val member = snapshot.members.firstOrNull { player.id in it.controlledPlayerIds }
                    // Marks are joined in this order. "prêt" appears only in the lobby. A player
                    // with no matching member gets neither "hôte", "prêt" nor "hors ligne".
                    val marks = listOfNotNull(
                        "hôte".takeIf { member?.isHost == true },
                        "prêt".takeIf { member?.isReady == true && snapshot.phase == RoomPhase.LOBBY },
                        "éliminé".takeIf { player.isEliminated },
                        "hors ligne".takeIf { member?.isConnected == false },
                    )
                    // With marks, a ready host in the lobby reads "Ana — 3 pt (hôte, prêt)". With
                    // no marks, takeIf gives null and orEmpty drops the parentheses entirely.
                    Text("${player.name} — ${player.score} pt" + marks.joinToString(prefix = " (", postfix = ")").takeIf { marks.isNotEmpty() }.orEmpty())
                }
            }
        }
        when (snapshot.phase) {
            RoomPhase.LOBBY -> item {
                KibluffCard(Tangerine) {
                    if (room.isHost) {
                        Button(onClick = remember(room) { StartRoundAction(room) }, modifier = Modifier.fillMaxWidth(), content = Texts.dealRolesButtonContent)
                    } else {
                        // The ready state is read from this device's own member; if that member is
                        // missing, it counts as not ready. The button sends the opposite of the
                        // current state.
                        val ready = snapshot.members.firstOrNull { it.id == access.memberId }?.isReady == true
                        Button(onClick = { room.ready(!ready) }, modifier = Modifier.fillMaxWidth()) { Text(if (ready) "Finalement, pas prêt" else "Je suis prêt") }
                    }
                }
            }
            RoomPhase.ROLE_REVEAL -> {
                // Role cards come from the access's private state, not from the public snapshot.
                val cards = access.privateState.players
                // RoomScreenPrivatePlayerItem returns a function that is then called with the item
                // scope and index. All cards share the round's reveal and acknowledge maps.
                items(cards.size) { index -> RoomScreenPrivatePlayerItem(cards, snapshot, revealed, acknowledged, room)(this, index) }
            }
            // Both phases share one card. The flag enables clue input, clue rejection and the
            // start-discussion button only during CLUE_TURN.
            RoomPhase.CLUE_TURN, RoomPhase.DISCUSSION -> item { CluesCard(room, snapshot.phase == RoomPhase.CLUE_TURN) }
            // Vote and duel render alike; only the table's configured vote mode chooses the items.
            RoomPhase.VOTE, RoomPhase.DUEL -> when (snapshot.config.voteMode) {
                RoomVoteMode.UNKNOWN -> item(content = Texts.unknownVoteModeItem)
                RoomVoteMode.SECRET_BALLOT -> {
                    val voters = snapshot.players
                    // One item per player, eliminated players included. Each item decides its own
                    // content from the controlled ids.
                    items(voters.size) { index -> RoomScreenVoterItem(voters, controlled, snapshot, room)(this, index) }
                    // Pending voters are players this device controls, still in the game, whose
                    // vote has not been received. Example: with A and B controlled and A already
                    // voted, only B gets an abstain row, which sends a null target.
                    val pending = voters.filter { it.id in controlled && !it.isEliminated && it.id !in snapshot.voteProgress.receivedPlayerIds }
                    items(pending.size) { index ->
                        val voter = pending[index]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(voter.name, modifier = Modifier.weight(1f))
                            TextButton(onClick = { room.vote(voter.id, null) }, content = Texts.abstainButtonContent)
                        }
                    }
                    // Counts received ballots against eligible ones, e.g. "2 / 5 votes".
                    item { Text("${snapshot.voteProgress.receivedPlayerIds.size} / ${snapshot.voteProgress.eligiblePlayerIds.size} votes", color = Muted) }
                }
                RoomVoteMode.COLLECTIVE -> item {
                    KibluffCard(Tangerine) {
                        SectionTitle("Verdict de la table")
                        // In collective mode only the host records the verdict: one button per
                        // non-eliminated player, or a null target for eliminating nobody.
                        if (room.isHost) {
                            snapshot.players.filter { !it.isEliminated }.forEach { candidate ->
                                Button(onClick = { room.resolveVote(candidate.id) }, modifier = Modifier.fillMaxWidth()) { Text(candidate.name) }
                            }
                            TextButton(onClick = { room.resolveVote(null) }, content = Texts.eliminateNobodyButtonContent)
                        } else {
                            Text("L’hôte désigne le joueur que la table accuse.", color = Muted)
                        }
                    }
                }
            }
            RoomPhase.IMPOSTOR_GUESS -> item { GuessCard(room) }
            RoomPhase.ROUND_RESULT -> item {
                KibluffCard(Cyan) {
                    SectionTitle(
                        when (snapshot.resolution) {
                            RoomRoundResolution.CREW_WINS -> "L’équipe a gagné la manche !"
                            RoomRoundResolution.IMPOSTORS_WIN -> "Les imposteurs gagnent la manche."
                            RoomRoundResolution.MR_WHITE_WINS -> "Mr White a trouvé le mot !"
                            RoomRoundResolution.DRAW, RoomRoundResolution.ABSTENTION, RoomRoundResolution.OPEN -> "Match nul"
                        },
                    )
                    // Only the host starts the next round, but anyone can leave.
                    if (room.isHost) Button(onClick = remember(room) { NextRoundAction(room) }, modifier = Modifier.fillMaxWidth()) { Text("Manche suivante") }
                    TextButton(onClick = remember(room) { LeaveRoomAfterResultsAction(room) }, content = Texts.leaveAfterResultsButtonContent)
                    // Rating rows need a token; they list the candidates loaded by the effect at
                    // the top of the screen.
                    if (token != null) RecapRows(room, token, scope)
                }
            }
            // A suspended table shows only this line in the phase slot; scores, chat and the
            // host's end button still appear.
            RoomPhase.SUSPENDED -> item { Text("La partie est en pause.", color = Muted) }
            RoomPhase.ENDED -> item {
                KibluffCard(Cyan) {
                    SectionTitle("Partie terminée")
                    TextButton(onClick = remember(room) { LeaveRoomAfterResultsAction(room) }, content = Texts.leaveAfterResultsButtonContent)
                }
            }
        }
        // The host's move to voting sits outside the clue card, because that card's host controls
        // show only during the clue turn.
        if (snapshot.phase == RoomPhase.DISCUSSION && room.isHost) {
            item { Button(onClick = remember(room) { StartVoteAction(room) }, modifier = Modifier.fillMaxWidth()) { Text("Passer au vote") } }
        }
        // The rating hint appears once a round has been played, except on the result and ended
        // screens.
        if (snapshot.roundNumber > 0 && snapshot.phase != RoomPhase.ROUND_RESULT && snapshot.phase != RoomPhase.ENDED) {
            item(content = Texts.ratingHintItem)
        }
        item { ChatCard(room) }
        // The host can end the table in any phase but ENDED, always through the confirmation
        // dialog below.
        if (room.isHost && snapshot.phase != RoomPhase.ENDED) {
            item { TextButton(onClick = { confirmEnd = true }, content = Texts.endRoomButtonContent) }
        }
    }
    // Both buttons close the dialog first; only the confirm button ends the table.
    if (confirmEnd) {
        AlertDialog(
            onDismissRequest = { confirmEnd = false },
            confirmButton = { TextButton(onClick = { confirmEnd = false; room.endRoom() }, content = Texts.confirmEndButtonContent) },
            dismissButton = { TextButton(onClick = { confirmEnd = false }, content = Texts.keepPlayingButtonContent) },
            title = Texts.endRoomTitle,
            text = Texts.endRoomText,
        )
    }
}

@Composable
private fun CluesCard(room: RoomController, cluesOpen: Boolean) {
    // The snapshot is read from the controller rather than passed in, and the card vanishes once
    // access is gone.
    val snapshot = room.access?.snapshot ?: return
    // The draft is tied to the active player, so the field clears when the turn passes; until then
    // it survives recreation.
    val clue = rememberSaveable(snapshot.activePlayerId) { mutableStateOf("") }
    KibluffCard(ElectricViolet) {
        SectionTitle(if (cluesOpen) "Tour d’indices ${snapshot.clueRound} / ${snapshot.config.clueRounds}" else "Discussion")
        snapshot.clues.forEach { given ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                val author = snapshot.players.firstOrNull { it.id == given.playerId }?.name.orEmpty()
                // A clue given aloud shows "à voix haute" instead of its text. An author not found
                // among the players shows an empty name.
                Text("$author : ${if (given.spokenAloud) "à voix haute" else given.text}", modifier = Modifier.weight(1f))
                // During the clue turn the host can reject any listed clue, identified by its
                // player id.
                if (cluesOpen && room.isHost) TextButton(onClick = { room.rejectClue(given.playerId) }, content = Texts.rejectClueButtonContent)
            }
        }
        val active = snapshot.players.firstOrNull { it.id == snapshot.activePlayerId }
        if (cluesOpen && active != null) {
            Text("À ${active.name} de donner un indice", color = Cyan)
            // Input appears only when this device controls the active player. The clue is sent
            // trimmed, and the send button stays off for blank drafts.
            if (active.id in room.controlledPlayerIds) {
                OutlinedTextField(clue.value, { clue.value = it }, Modifier.fillMaxWidth(), label = Texts.clueLabel, singleLine = true)
                Button(onClick = { room.clue(active.id, clue.value.trim()) }, enabled = clue.value.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Donner mon indice") }
            }
        }
        if (cluesOpen && room.isHost) {
            Button(onClick = remember(room) { StartDiscussionAction(room) }, modifier = Modifier.fillMaxWidth(), content = Texts.startDiscussionButtonContent)
        }
    }
}

@Composable
private fun GuessCard(room: RoomController) {
    val snapshot = room.access?.snapshot ?: return
    // This draft has no key, so it is kept as long as the card stays in the composition.
    val guess = rememberSaveable { mutableStateOf("") }
    // No card is drawn when the active player id matches no player.
    val guesser = snapshot.players.firstOrNull { it.id == snapshot.activePlayerId } ?: return
    KibluffCard(Tangerine) {
        SectionTitle("Dernière chance pour ${guesser.name}")
        if (guesser.id in room.controlledPlayerIds) {
            OutlinedTextField(guess.value, { guess.value = it }, Modifier.fillMaxWidth(), label = Texts.secretWordLabel, singleLine = true)
            Button(onClick = { room.submitGuess(guesser.id, guess.value.trim()) }, enabled = guess.value.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Proposer ce mot") }
        } else {
            Text("${guesser.name} tente de deviner le mot secret…", color = Muted)
        }
    }
}

@Composable
private fun RecapRows(room: RoomController, token: String, scope: CoroutineScope) {
    // Already-rated candidates show "Avis donné" instead of the thumbs, while the report button
    // shows for every candidate. The actions run in the caller's scope, so a recomposition does
    // not cancel them.
    room.reviewCandidates.forEach { candidate ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(candidate.displayName, modifier = Modifier.weight(1f))
            if (candidate.alreadyRated) {
                Text("Avis donné", color = Muted)
            } else {
                TextButton(onClick = { scope.launch { ratePlayerApproved(room, token, candidate) } }) { Text("👍") }
                TextButton(onClick = { scope.launch { ratePlayerRejected(room, token, candidate) } }) { Text("👎") }
            }
            TextButton(onClick = { scope.launch { reportPlayerFromRecap(room, token, candidate) } }, content = Texts.reportButtonContent)
        }
    }
}

@Composable
private fun ChatCard(room: RoomController) {
    val draft = rememberSaveable { mutableStateOf("") }
    KibluffCard(ElectricViolet) {
        // Only the last eight messages are shown.
        room.chatMessages.takeLast(8).forEach { Text("${it.authorName} : ${it.text}", fontSize = 15.sp) }
        OutlinedTextField(draft.value, { draft.value = it }, Modifier.fillMaxWidth(), label = Texts.chatMessageLabel, singleLine = true)
        // The draft is cleared right after sendChat is called, whatever the outcome of sending.
        TextButton(onClick = { room.sendChat(draft.value); draft.value = "" }, enabled = draft.value.isNotBlank()) { Text("Envoyer") }
    }
}

/** Joining the room's voice asks for the microphone; a refusal for good points to the settings. */
@Composable
private fun VoiceCard(room: RoomController, token: String) {
    val context = LocalContext.current
    // The cast requires the composition's context to be an Activity; any other context throws
    // ClassCastException here.
    val activity = context as Activity
    var blocked by rememberSaveable { mutableStateOf(false) }
    // Granted connects at once. A refusal that Android will ask about again changes nothing, so
    // the user can tap once more; a refusal with no rationale left opens the blocked dialog.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        when {
            granted -> room.connectVoice(token)
            // Android asks no more once the refusal is for good.
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) -> blocked = true
        }
    }
    KibluffCard(Cyan) {
        if (room.voiceConnected) {
            Text(if (room.microphoneOn) "Micro ouvert" else "Micro fermé", color = if (room.microphoneOn) Cyan else Muted)
            // remember(room) keeps one toggle handler per controller.
            OutlinedButton(onClick = remember(room) { ToggleMicrophoneAction(room) }) { Text("Couper ou rouvrir mon micro") }
        } else {
            Button(
                onClick = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        room.connectVoice(token)
                    } else {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Cyan, contentColor = Night),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Rejoindre le vocal") }
        }
    }
    // The confirm button opens this app's details page in the system settings, built from the
    // app's package name.
    if (blocked) {
        AlertDialog(
            onDismissRequest = { blocked = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        blocked = false
                        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
                    },
                    content = Texts.openSettingsButtonContent,
                )
            },
            dismissButton = { TextButton(onClick = { blocked = false }, content = Texts.laterButtonContent) },
            title = Texts.microphoneBlockedTitle,
            text = Texts.microphoneBlockedText,
        )
    }
}

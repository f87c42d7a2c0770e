/*
 * Runs the client side of one game room. It opens, joins or publicly matches a room through
 * ImposteurApi, then adopts the returned access by opening a websocket. A receive loop reads that
 * socket and reconnects with backoff, while a heartbeat writes periodic commands. Decoded frames
 * update Compose state, and after each frame the LiveKit microphone is checked against the room's
 * speaking rules. Game actions go out as ROOM_COMMAND envelopes stamped with the current snapshot
 * revision. Teardown clears shared state at once and closes old resources afterwards, and a voice
 * generation counter keeps late voice connections from attaching.
 */
package com.peldazo.imposteur.android

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.peldazo.imposteur.matchmaking.MatchmakingRequest
import com.peldazo.imposteur.matchmaking.MatchmakingStatus
import com.peldazo.imposteur.moderation.PlayerReportRequest
import com.peldazo.imposteur.moderation.ReportCategory
import com.peldazo.imposteur.moderation.ReputationVoteRequest
import com.peldazo.imposteur.moderation.ReputationVoteValue
import com.peldazo.imposteur.moderation.ReviewCandidate
import com.peldazo.imposteur.protocol.MessageKind
import com.peldazo.imposteur.protocol.MessageVisibility
import com.peldazo.imposteur.protocol.ProtocolCodec
import com.peldazo.imposteur.protocol.ProtocolEnvelope
import com.peldazo.imposteur.room.PrivateRoomAccess
import com.peldazo.imposteur.room.PrivateRoomConfig
import com.peldazo.imposteur.room.RoomChatMessage
import com.peldazo.imposteur.room.RoomChatSend
import com.peldazo.imposteur.room.RoomCommand
import com.peldazo.imposteur.room.RoomCommandKind
import com.peldazo.imposteur.room.RoomError
import com.peldazo.imposteur.room.RoomErrorCode
import com.peldazo.imposteur.room.RoomMember
import com.peldazo.imposteur.room.RoomPartyType
import com.peldazo.imposteur.room.RoomPrivateState
import com.peldazo.imposteur.room.RoomSnapshot
import com.peldazo.imposteur.room.defaultRoomConfig
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Holds the session state for at most one room. Coroutines launched on scope run on the main
 * dispatcher. detachedScope carries cleanup and withdrawals that must still run after a leave, a
 * close or a cancelled search.
 */
internal class RoomController(
    context: Context,
    internal val api: ImposteurApi = ImposteurApi(),
    private val currentToken: () -> String?,
    private val detachedScope: CoroutineScope
) {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed child, such as a command send, from cancelling the receive
     * loop or heartbeat. Main.immediate runs a launched block without a dispatch when the caller
     * is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * socketJob runs receiveLoop for the current room. socket is the latest session, and
     * receiveLoop replaces it on each reconnect, so senders read it only at send time.
     */
    private var socketJob: Job? = null; private var socket: DefaultWebSocketSession? = null; private var heartbeatJob: Job? = null
    private var matchmakingJob: Job? = null
    /**
     * userMuted is the user's own mute choice. It is combined with the room's speaking rules in
     * applyVoicePermissions and is reset only by teardown.
     */
    private var liveRoom: Room? = null; private var userMuted = false
    /**
     * Last value passed to setMicrophoneEnabled. Null means unknown, which forces the next
     * applyVoicePermissions to call LiveKit even when the desired value looks unchanged.
     */
    private var publishedMicrophoneEnabled: Boolean? = null
    /**
     * Revision of the snapshot that the latest game command was built against, or null when none
     * is outstanding. It is cleared by a newer Event or by a failed send.
     */
    private var pendingCommandRevision: Long? = null
    /**
     * Limits the unreadable-frame banner to once per session; teardown resets it.
     */
    private var unreadableFrameReported = false
    /**
     * Bumped by every releaseVoice. connectVoice captures it before connecting and drops its room
     * if the value changed meanwhile.
     */
    private var voiceGeneration = 0
    /**
     * Pairs the member object that was used with the set derived from it.
     */
    private var cachedControlledSeats: Pair<RoomMember, Set<String>>? = null
    /**
     * Stable per install: it is read from the "device" preferences, or a random UUID is generated
     * and stored on first use. It is sent with matchmaking, socket and voice requests.
     */
    val deviceId = context.getSharedPreferences("device", Context.MODE_PRIVATE).let { p -> p.getString("id", null) ?: UUID.randomUUID().toString().also { p.edit().putString("id", it).apply() } }
    /**
     * Null means no room. It is replaced as a whole on each frame so that Compose observes the
     * change.
     */
    var access by mutableStateOf<PrivateRoomAccess?>(null)
        private set
    var working by mutableStateOf(false)
        private set
    /**
     * Written values are "Hors ligne", "Connexion…", "En ligne", "Reconnexion…" and "Connexion
     * perdue".
     */
    var status by mutableStateOf("Hors ligne")
        private set
    var banner by mutableStateOf<Banner?>(null)
        private set
    var microphoneOn by mutableStateOf(false)
        private set
    var voiceConnected by mutableStateOf(false)
        private set
    var publicSearchCount by mutableStateOf(0)
        private set
    var searchingPublic by mutableStateOf(false)
        private set
    var reviewCandidates by mutableStateOf<List<ReviewCandidate>>(emptyList())
        private set
    var chatMessages by mutableStateOf<List<RoomChatMessage>>(emptyList())
        private set
    /**
     * The member whose id equals access.memberId in the current snapshot. It is null outside a
     * room or when that id is absent from the member list.
     */
    private val selfMember: RoomMember? get() = access?.let { current -> current.snapshot.members.firstOrNull { it.id == current.memberId } }
    val isHost get() = selfMember?.isHost == true
    // Cached per member instance, so the set is only rebuilt when the snapshot changes.
    val controlledPlayerIds: Set<String>
        get() {
            val self = selfMember ?: return emptySet()
            // Identity (===), not equality: a member object from a newer snapshot fails this check
            // even when its fields are equal.
            cachedControlledSeats?.let { (member, seats) -> if (member === self) return seats }
            return self.controlledPlayerIds.toSet().also { cachedControlledSeats = self to it }
        }
    /**
     * Only one banner exists at a time, and the last write wins.
     */
    fun fail(text: String) { banner = Banner.Failure(text) }; fun succeed(text: String) { banner = Banner.Success(text) }; fun clearBanner() { banner = null }

    /**
     * working is set inside perform. When create is called on the main thread, Main.immediate sets
     * working before launch returns, so a second tap is ignored.
     */
    fun create(token: String, partyType: RoomPartyType, profileIds: List<String>, adult: Boolean) {
        if (working) return
        scope.launch { perform(token) { createPrivateRoomAccess(token, partyType, adult, profileIds) } }
    }
    fun join(token: String, code: String, profileIds: List<String>, adult: Boolean) {
        if (working) return
        scope.launch { perform(token) { joinPrivateRoomAccess(token, code, adult, profileIds) } }
    }
    /**
     * Enqueues this device, then polls every 2 s while the ticket is SEARCHING, for at most 150
     * polls (300 s of waiting). Each response updates the shown player estimate.
     */
    fun publicMatch(token: String) {
        if (searchingPublic) return
        searchingPublic = true
        matchmakingJob = scope.launch {
            // Set while this search owns a ticket that must be withdrawn at the end.
            var ticketId: String? = null
            try {
                var ticket = api.enqueue(token, MatchmakingRequest(deviceId))
                ticketId = ticket.ticketId
                publicSearchCount = ticket.estimatedPlayers
                var attempts = 0
                while (ticket.status == MatchmakingStatus.SEARCHING && attempts < MAX_MATCHMAKING_POLLS) {
                    delay(MATCHMAKING_POLL_INTERVAL_MILLIS); attempts++
                    ticket = api.matchmakingTicket(token, ticket.ticketId)
                    publicSearchCount = ticket.estimatedPlayers
                }
                // Only a MATCHED ticket that carries room access is adopted. Any other final
                // status, or running out of polls, shows the failure banner.
                val matchedAccess = if (ticket.status == MatchmakingStatus.MATCHED) ticket.roomAccess else null
                if (matchedAccess != null) {
                    // A matched ticket now belongs to the room and is not withdrawn.
                    ticketId = null
                    adopt(token, matchedAccess)
                } else fail("Aucune table publique n’a été trouvée.")
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                fail("La recherche publique est indisponible.")
            } finally {
                // Launched on detachedScope because this coroutine may be finishing after a
                // cancellation, and the withdrawal must not depend on it.
                ticketId?.let { withdrawTicket(token, it) }
                searchingPublic = false
            }
        }
    }
    /**
     * Only cancels the job. The job's finally block withdraws the ticket and resets
     * searchingPublic.
     */
    fun cancelPublicMatch() {
        if (!searchingPublic) return
        matchmakingJob?.cancel()
        matchmakingJob = null
    }
    private fun withdrawTicket(token: String, ticketId: String) {
        detachedScope.launch { runCatching { api.cancelMatchmaking(token, ticketId) } }
    }
    /**
     * leave keeps scope usable for a later room. After close, scope is cancelled, so work launched
     * on it, such as create or game commands, no longer starts.
     */
    fun leave(): Job = teardown(cancelScope = false)
    fun close(): Job = teardown(cancelScope = true)
    // Synchronously snapshots and clears the shared room resources so that a
    // room from a previous session can never be observed by a new session.
    private fun teardown(cancelScope: Boolean): Job {
        // Every field is cleared before the returned job starts. A frame or reconnect arriving in
        // between therefore sees no room; receiveLoop checks access for this.
        socketJob?.cancel(); socketJob = null
        heartbeatJob?.cancel(); heartbeatJob = null
        matchmakingJob?.cancel(); matchmakingJob = null
        // releaseVoice also bumps voiceGeneration, so a voice connection still in flight is
        // discarded when it completes.
        val oldSocket = socket; val oldRoom = releaseVoice()
        socket = null; access = null
        status = "Hors ligne"; userMuted = false
        reviewCandidates = emptyList(); chatMessages = emptyList(); pendingCommandRevision = null
        unreadableFrameReported = false
        // A full close also cancels `scope`, so its cleanup runs on the detached scope.
        return (if (cancelScope) detachedScope else scope).launch {
            // The old room and socket are captured before the fields are cleared and handed to
            // teardownClosing.
            teardownClosing(oldRoom, oldSocket)
        }.also { if (cancelScope) scope.cancel() }
    }
    /** Clears the voice state and returns the room that held it, for the caller to disconnect. */
    private fun releaseVoice(): Room? = liveRoom.also {
        liveRoom = null; voiceConnected = false; microphoneOn = false; publishedMicrophoneEnabled = null
        // Invalidates any connectVoice that captured the previous generation.
        voiceGeneration++
    }
    /**
     * On failure the previous list stays and no banner is shown.
     */
    suspend fun loadReviewCandidates(token: String) {
        val roomId = access?.snapshot?.roomId ?: return
        try { reviewCandidates = api.reviewCandidates(token, roomId) }
        catch (error: CancellationException) { throw error }
        catch (_: Exception) { }
    }
    suspend fun ratePlayer(token: String, accountId: String, positive: Boolean) {
        val roomId = access?.snapshot?.roomId ?: return
        try {
            api.voteReputation(token, ReputationVoteRequest(roomId, accountId, if (positive) ReputationVoteValue.POSITIVE else ReputationVoteValue.NEGATIVE))
            // Marks the candidate as rated locally, without reloading the list.
            reviewCandidates = reviewCandidates.map { if (it.accountId == accountId) it.copy(alreadyRated = true) else it }
            succeed("Avis enregistré.")
        } catch (error: CancellationException) { throw error }
        catch (_: Exception) { fail("Cet avis n’a pas pu être enregistré.") }
    }
    suspend fun reportPlayer(token: String, accountId: String, details: String) {
        val roomId = access?.snapshot?.roomId ?: return
        try {
            // The category is always OTHER, and blank details are sent as null.
            api.reportPlayer(token, PlayerReportRequest(roomId, accountId, ReportCategory.OTHER, details.ifBlank { null }, true))
            succeed("Signalement envoyé et joueur bloqué.")
        } catch (error: CancellationException) { throw error }
        catch (_: Exception) { fail("Le signalement n’a pas pu être envoyé.") }
    }

    /**
     * On success the banner is cleared, so an earlier failure does not linger over the new room.
     */
    private suspend fun perform(token: String, open: suspend () -> PrivateRoomAccess) {
        working = true
        try { adopt(token, open()); banner = null }
        catch (error: CancellationException) { throw error }
        catch (_: Exception) { fail("Impossible de rejoindre ce salon.") }
        finally { working = false }
    }
    /**
     * Throws to the caller if the socket cannot be opened; perform and publicMatch turn that into
     * a banner. The status is restored first.
     */
    private suspend fun adopt(token: String, nextAccess: PrivateRoomAccess) {
        val previousStatus = status; status = "Connexion…"
        // Only open a replacement socket. Any loop from the previous room is
        // stopped after the connection has succeeded, so a failed room switch
        // cannot leave the user without realtime feedback.
        val connection = try { api.roomSocket(token, nextAccess.snapshot.roomId, deviceId) } catch (error: Throwable) { status = previousStatus; throw error }
        // The previous session is closed on detachedScope, so the close does not hold up adoption
        // and still runs if scope is cancelled.
        socketJob?.cancel(); socket?.let { previous -> detachedScope.launch { closeStaleSession(previous) } }
        // A switch to another room also leaves the old room's voice, and a voice connection still
        // in flight for it, so the new room connects its own.
        if (access?.snapshot?.roomId != nextAccess.snapshot.roomId) {
            // Rejoining the same room id keeps the existing voice connection.
            releaseVoice()?.let { previous -> detachedScope.launch { disconnectOrphanRoom(previous) } }
        }
        // access is set before the loop starts, so the loop's access check sees the new room.
        // startHeartbeat cancels any previous heartbeat.
        access = nextAccess; socket = connection; socketJob = scope.launch { receiveLoop(token, nextAccess.snapshot.roomId, connection) }; startHeartbeat()
    }

    /**
     * Backoff between reconnects is 1, 2, 4, 8 and 8 s for attempts 0 to 4. After the fifth failed
     * reconnect, attempt is 5 and the loop gives up, having waited 23 s in all.
     */
    private suspend fun receiveLoop(token: String, roomId: String, initial: DefaultWebSocketSession) {
        var current = initial; var attempt = 0; var opened = true
        while (true) {
            if (opened) {
                status = "En ligne"
                try {
                    for (frame in current.incoming) {
                        // A successful connection resets the whole retry budget,
                        // even if the first frame is not decodable.
                        attempt = 0
                        // Non-text frames are skipped.
                        if (frame is Frame.Text) receiveFrame(frame.readText())
                    }
                } catch (_: Throwable) {}
                // A cancelled loop or a room that was left does not reconnect.
                coroutineContext.ensureActive()
                // teardown sets access to null synchronously, so a socket that ends after leave
                // stops the loop here.
                if (access == null) return
            }
            if (attempt >= MAX_RECONNECTION_ATTEMPTS) {
                // Give up: `access` stays in place, but the heartbeat stops so the
                // status no longer looks alive after the socket is gone.
                heartbeatJob?.cancel(); heartbeatJob = null
                status = "Connexion perdue"
                return
            }
            status = "Reconnexion…"
            delay(minOf(MAX_RECONNECTION_DELAY_SECONDS, 1L shl attempt) * 1000L); attempt++
            coroutineContext.ensureActive()
            // Prefers a fresh token from the provider and falls back to the one the room was
            // adopted with.
            val nextToken = currentToken() ?: token
            // Storing the new session in socket redirects commands, chat and heartbeats to it.
            opened = try { current = api.roomSocket(nextToken, roomId, deviceId); socket = current; true }
                     catch (error: CancellationException) { throw error }
                     catch (_: Exception) { false }
        }
    }
    private suspend fun receiveFrame(text: String) {
        // An undecodable frame is reported once and skipped instead of ending
        // the connection.
        val decoded = try { decodeFrame(text) } catch (error: CancellationException) { throw error }
            catch (_: SerializationException) { reportUnreadableFrame(); return }
            catch (_: IllegalArgumentException) { reportUnreadableFrame(); return }
        // Errors while applying a frame are only logged; no banner is shown.
        try { applyFrame(decoded) } catch (error: CancellationException) { throw error }
            catch (error: Exception) { Log.w(LOG_TAG, "Room frame could not be applied", error) }
    }
    private fun reportUnreadableFrame() {
        if (!unreadableFrameReported) {
            unreadableFrameReported = true
            // The banner assumes that an unreadable frame comes from a newer game version.
            fail("Cette partie utilise une version du jeu plus récente que la tienne. Mets Kibluff à jour pour la suivre.")
        }
    }
    private suspend fun decodeFrame(text: String): DecodedFrame = withContext(Dispatchers.Default) {
        // Decoding runs on the default dispatcher, off the UI thread.
        decodeRoomFrame(text)
    }
    private suspend fun applyFrame(decoded: DecodedFrame) {
        when (decoded) {
            is DecodedFrame.Event -> {
                // Replaces only the snapshot and keeps privateState. Nothing happens when there is
                // no room.
                access = access?.copy(snapshot = decoded.snapshot)
                // A snapshot newer than the pending command means it was applied.
                pendingCommandRevision?.let { revision -> if (decoded.revision > revision) pendingCommandRevision = null }
            }
            is DecodedFrame.PrivateState -> access = access?.copy(privateState = decoded.state)
            is DecodedFrame.Chat -> chatMessages = (chatMessages + decoded.message).distinctBy { it.id }.takeLast(CHAT_HISTORY_LIMIT)
            is DecodedFrame.History -> chatMessages = decoded.messages.takeLast(CHAT_HISTORY_LIMIT)
            is DecodedFrame.Failure -> {
                val payload = decoded.payload
                // An undecodable error becomes null, and the raw "message" field is used instead.
                val error = try { api.json.decodeFromJsonElement<RoomError>(payload) }
                    catch (failure: CancellationException) { throw failure }
                    catch (_: Exception) { null }
                // A stale-revision rejection is ignored when no command of ours
                // is pending.
                if (!(error?.code == RoomErrorCode.STALE_REVISION && pendingCommandRevision == null)) {
                    val message = error?.message
                        ?: (payload["message"] as? JsonPrimitive)?.contentOrNull
                        // An error that cannot be decoded is announced explicitly
                        // rather than failing silently.
                        ?: "Le serveur a refusé cette action pour une raison que cette version ne sait pas lire."
                    fail(message)
                }
            }
            DecodedFrame.Ignored -> Unit
        }
        // Runs after every frame, including Ignored and Failure. It does nothing without a voice
        // room and skips LiveKit when the desired state is unchanged.
        applyVoicePermissions()
    }
    /**
     * Result of decodeRoomFrame. Each case matches one branch in applyFrame.
     */
    internal sealed interface DecodedFrame {
        /**
         * revision is compared with pendingCommandRevision to detect an applied command.
         */
        data class Event(val revision: Long, val snapshot: RoomSnapshot) : DecodedFrame
        data class PrivateState(val state: RoomPrivateState) : DecodedFrame
        data class Chat(val message: RoomChatMessage) : DecodedFrame
        data class History(val messages: List<RoomChatMessage>) : DecodedFrame
        data class Failure(val payload: JsonObject) : DecodedFrame
        data object Ignored : DecodedFrame
    }
    /**
     * The first heartbeat goes out 20 s after start. It is stopped by teardown, by a later
     * startHeartbeat or when receiveLoop gives up.
     */
    private fun startHeartbeat() { heartbeatJob?.cancel(); heartbeatJob = scope.launch { while (true) { delay(HEARTBEAT_INTERVAL_SECONDS * 1000L); sendHeartbeat() } } }
    private suspend fun sendHeartbeat() {
        // Returns silently without a room or socket. Heartbeats never set pendingCommandRevision,
        // so they do not change how stale-revision errors are shown.
        val current = access ?: return; val connection = socket ?: return; val id = UUID.randomUUID().toString(); val revision = current.snapshot.revision; val round = current.snapshot.roundId
        val command = RoomCommand(id, revision, round, RoomCommandKind.HEARTBEAT)
        try {
            val envelope = ProtocolEnvelope(messageId = id, sessionId = current.snapshot.roomId, gameId = current.snapshot.roomId, roundId = round, revision = revision, senderParticipantId = current.memberId, visibility = MessageVisibility.PRIVATE, recipientParticipantIds = listOf("server"), kind = MessageKind.ROOM_COMMAND, payload = api.json.encodeToJsonElement(command).jsonObject)
            connection.send(Frame.Text(ProtocolCodec.encode(envelope)))
        } catch (error: CancellationException) { throw error }
        catch (_: Exception) { }
    }
    /**
     * The envelope is built at call time from the current snapshot. The socket is read only when
     * the launched send runs, so a reconnected session is used if one exists.
     */
    private fun command(kind: RoomCommandKind, playerId: String? = null, targetId: String? = null, clue: String? = null, ready: Boolean? = null) {
        val current = access ?: return; val id = UUID.randomUUID().toString(); val revision = current.snapshot.revision; val round = current.snapshot.roundId
        val payload = RoomCommand(id, revision, round, kind, playerId, targetId, clue, ready)
        val envelope = ProtocolEnvelope(messageId = id, sessionId = current.snapshot.roomId, gameId = current.snapshot.roomId, roundId = round, revision = revision, senderParticipantId = current.memberId, visibility = MessageVisibility.PRIVATE, recipientParticipantIds = listOf("server"), kind = MessageKind.ROOM_COMMAND, payload = api.json.encodeToJsonElement(payload).jsonObject)
        // Set before the send. For example, after commands at revision 5 and then 6, a failure of
        // the first finds 6 and leaves the marker alone.
        pendingCommandRevision = revision
        // Clears the marker only if no newer command has replaced it.
        fun resetPending() { if (pendingCommandRevision == revision) pendingCommandRevision = null }
        scope.launch { val connection = socket
            if (connection == null) { resetPending(); fail("Cette action n’a pas pu être envoyée."); return@launch }
            try { connection.send(Frame.Text(ProtocolCodec.encode(envelope))) }
            catch (error: CancellationException) { throw error }
            catch (_: Exception) { resetPending(); fail("Cette action n’a pas pu être envoyée.") } }
    }

    /**
     * Pure lookup; no network call.
     */
    fun preset(type: RoomPartyType): PrivateRoomConfig = defaultRoomConfig(type)
    /**
     * Each action maps to one RoomCommandKind and goes through command, so each one sets the
     * pending revision.
     */
    fun roleSeen(playerId: String) = command(RoomCommandKind.ROLE_SEEN, playerId = playerId)
    fun startRound() = command(RoomCommandKind.START_ROUND)
    fun clue(playerId: String, text: String) = command(RoomCommandKind.CLUE_GIVEN, playerId = playerId, clue = text)
    /**
     * The rejected player is sent as targetId, not playerId.
     */
    fun rejectClue(playerId: String) = command(RoomCommandKind.REJECT_CLUE, targetId = playerId)
    fun startDiscussion() = command(RoomCommandKind.START_DISCUSSION)
    fun startVote() = command(RoomCommandKind.START_VOTE)
    fun vote(playerId: String, targetId: String?) = command(RoomCommandKind.CAST_VOTE, playerId = playerId, targetId = targetId)
    fun resolveVote(targetId: String?) = command(RoomCommandKind.RESOLVE_VOTE, targetId = targetId)
    /**
     * The guess text travels in the clue field.
     */
    fun submitGuess(playerId: String, guess: String) = command(RoomCommandKind.SUBMIT_GUESS, playerId = playerId, clue = guess)
    fun nextRound() = command(RoomCommandKind.NEXT_ROUND)
    fun ready(value: Boolean) = command(RoomCommandKind.SET_READY, ready = value)
    fun endRoom() = command(RoomCommandKind.END_ROOM)

    /**
     * Chat is sent PUBLIC with no recipient list and trimmed text. It never touches
     * pendingCommandRevision.
     */
    fun sendChat(text: String) {
        val current = access ?: return
        val envelope = ProtocolEnvelope(
            messageId = UUID.randomUUID().toString(),
            sessionId = current.snapshot.roomId,
            gameId = current.snapshot.roomId,
            roundId = current.snapshot.roundId,
            revision = current.snapshot.revision,
            senderParticipantId = current.memberId,
            visibility = MessageVisibility.PUBLIC,
            kind = MessageKind.CHAT_SEND,
            payload = api.json.encodeToJsonElement(RoomChatSend(text.trim())).jsonObject
        )
        scope.launch {
            val connection = socket
            if (connection == null) {
                fail("Ce message n’a pas pu être envoyé.")
                return@launch
            }
            try { connection.send(Frame.Text(ProtocolCodec.encode(envelope))) }
            catch (error: CancellationException) { throw error }
            catch (_: Exception) { fail("Ce message n’a pas pu être envoyé.") }
        }
    }

    /**
     * Returns early when a voice room is already held. Two calls made before either connects both
     * proceed, and the later one to finish is dropped by the liveRoom check.
     */
    fun connectVoice(token: String) {
        val current = access ?: return
        val roomId = current.snapshot.roomId ?: return
        if (liveRoom != null) return
        val generation = voiceGeneration
        scope.launch {
            var connectingRoom: Room? = null; var retainedRoom: Room? = null
            try {
                val voice = api.voice(token, roomId, deviceId)
                val room = LiveKit.create(appContext)
                connectingRoom = room
                room.connect(voice.serverUrl, voice.token)
                // For example, a leave during connect bumps voiceGeneration from 3 to 4. The room
                // is then not kept, and finally disconnects it.
                if (generation != voiceGeneration || liveRoom != null) return@launch
                liveRoom = room; retainedRoom = room
                // A null published state forces the permission check to call LiveKit on the new
                // room.
                voiceConnected = true; publishedMicrophoneEnabled = null
                applyVoicePermissions()
            } catch (error: CancellationException) { throw error }
            catch (_: Exception) { voiceConnected = false; fail("Le salon vocal n’est pas disponible.") }
            finally {
                // A room that was not kept is disconnected, even on cancellation.
                connectingRoom?.takeIf { it !== retainedRoom }?.let { room ->
                    withContext(NonCancellable) { disconnectOrphanRoom(room) }
                }
            }
        }
    }

    /**
     * Flips the choice even without voice; it takes effect when a room connects.
     */
    fun toggleMicrophone() {
        userMuted = !userMuted
        scope.launch { applyVoicePermissions() }
    }

    private suspend fun applyVoicePermissions() {
        val room = liveRoom ?: return
        val current = access ?: return
        val voice = current.snapshot.voice ?: return
        // The microphone is published only when a controlled seat may speak
        // and the user has not muted it.
        val allowed = voice.everyoneCanSpeak ||
            controlledPlayerIds.any { it in voice.allowedSpeakerPlayerIds }
        // For example, everyoneCanSpeak false, controlled seats {a, b} and allowed speakers {b}
        // give allowed true. If the user muted, desired is false.
        val desired = allowed && !userMuted
        if (publishedMicrophoneEnabled == desired) return
        room.localParticipant.setMicrophoneEnabled(desired)
        // microphoneOn mirrors what was last published, not userMuted alone.
        publishedMicrophoneEnabled = desired; microphoneOn = desired
    }

    private companion object {
        const val LOG_TAG = "RoomController"
        const val MATCHMAKING_POLL_INTERVAL_MILLIS = 2_000L
        const val HEARTBEAT_INTERVAL_SECONDS = 20L
        const val CHAT_HISTORY_LIMIT = 100
        // Give up instead of reconnecting forever.
        const val MAX_RECONNECTION_ATTEMPTS = 5
        /**
         * Caps the doubling backoff, so attempt 4 waits 8 s rather than 16 s.
         */
        const val MAX_RECONNECTION_DELAY_SECONDS = 8L
        // Number of polls before the public search gives up.
        const val MAX_MATCHMAKING_POLLS = 150
    }
}

/*
 * Room routes of the stand-in game server (see GameServer.kt): private rooms by code, the room
 * socket that carries ProtocolEnvelope frames, public matchmaking, voice tokens, and the moderation
 * of players met in a room.
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.matchmaking.MAX_MATCHMAKING_PLAYERS
import com.peldazo.imposteur.matchmaking.MIN_MATCHMAKING_PLAYERS
import com.peldazo.imposteur.matchmaking.MatchmakingRequest
import com.peldazo.imposteur.matchmaking.MatchmakingStatus
import com.peldazo.imposteur.matchmaking.MatchmakingTicket
import com.peldazo.imposteur.moderation.ActiveSanction
import com.peldazo.imposteur.moderation.ActiveSanctionType
import com.peldazo.imposteur.moderation.PlayerReportRequest
import com.peldazo.imposteur.moderation.ReputationVoteRequest
import com.peldazo.imposteur.moderation.ReputationVoteValue
import com.peldazo.imposteur.moderation.ReviewCandidate
import com.peldazo.imposteur.protocol.MessageKind
import com.peldazo.imposteur.protocol.MessageVisibility
import com.peldazo.imposteur.protocol.ProtocolCodec
import com.peldazo.imposteur.protocol.ProtocolEnvelope
import com.peldazo.imposteur.room.CreatePrivateRoomRequest
import com.peldazo.imposteur.room.JoinPrivateRoomRequest
import com.peldazo.imposteur.room.PrivateRoomAccess
import com.peldazo.imposteur.room.RoomAgeBand
import com.peldazo.imposteur.room.RoomChatHistory
import com.peldazo.imposteur.room.RoomChatMessage
import com.peldazo.imposteur.room.RoomChatSend
import com.peldazo.imposteur.room.RoomCommand
import com.peldazo.imposteur.room.RoomError
import com.peldazo.imposteur.room.RoomErrorCode
import com.peldazo.imposteur.room.RoomPhase
import com.peldazo.imposteur.room.RoomSnapshot
import com.peldazo.imposteur.room.RoomVisibility
import com.peldazo.imposteur.room.RoomVoiceAccess
import com.peldazo.imposteur.room.defaultRoomConfig
import com.peldazo.imposteur.room.requireValid
import com.peldazo.imposteur.room.sanitized
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class Ticket(val id: String, val accountId: String, val request: MatchmakingRequest, val queuedAt: Long) {
    var status = MatchmakingStatus.SEARCHING
    var access: PrivateRoomAccess? = null
}

/** One frame to send to one socket. */
private class Outgoing(val socket: WebSocketSession, val text: String)

private fun refuseRoom(status: HttpStatusCode, code: RoomErrorCode, message: String): Nothing =
    throw HttpError(status, message, RoomError(code, message))

private const val CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

fun Route.roomRoutes(state: ServerState) {
    post("/v1/rooms") {
        val request = call.receive<CreatePrivateRoomRequest>().requireValid()
        call.respond(state.locked {
            val code = generateSequence { (1..6).map { CODE_LETTERS.random() }.joinToString("") }.first { code -> rooms.values.none { it.code == code } }
            val room = RoomGame(newId(), code, request.config, hostMemberId = newId())
            val access = seat(room, caller(call), request.deviceId, request.adultIsPlaying, request.familyProfileIds, room.hostMemberId)
            rooms[room.id] = room
            access
        })
    }
    post("/v1/rooms/join") {
        val request = call.receive<JoinPrivateRoomRequest>().requireValid()
        val (room, access) = state.locked {
            val account = caller(call)
            val room = rooms.values.firstOrNull { it.code == request.code } ?: refuseRoom(HttpStatusCode.NotFound, RoomErrorCode.ROOM_NOT_FOUND, "Aucune table avec ce code.")
            val member = room.memberFor(account.id, request.deviceId)
            when {
                member != null -> room to PrivateRoomAccess(member.id, room.snapshot(), room.privateState(member))
                room.ended -> refuseRoom(HttpStatusCode.Gone, RoomErrorCode.ROOM_ENDED, "Cette partie est terminée.")
                room.phase != RoomPhase.LOBBY -> refuseRoom(HttpStatusCode.Conflict, RoomErrorCode.WRONG_PHASE, "La partie a déjà commencé.")
                else -> room to seat(room, account, request.deviceId, request.adultIsPlaying, request.familyProfileIds)
            }
        }
        state.broadcast(room)
        call.respond(access)
    }

    webSocket("/v1/rooms/{id}/socket") {
        val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim()
        val joined = state.locked {
            val account = accountFor(token) ?: return@locked null
            val room = rooms[call.parameters["id"]] ?: return@locked null
            room.memberFor(account.id, call.request.queryParameters["deviceId"].orEmpty())?.let { room to it }
        }
        if (joined == null) return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Pas membre de cette table"))
        val (room, member) = joined
        state.locked { member.sockets += this@webSocket }
        send(Frame.Text(state.locked { frame(room, MessageKind.CHAT_HISTORY, serverJson.encodeToJsonElement(RoomChatHistory(room.chat.toList())).jsonObject) }))
        state.broadcast(room)
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val error = runCatching { state.receive(room, member, frame.readText()) }.exceptionOrNull()?.let { failure ->
                    (failure as? RoomRefusal)?.let { RoomError(it.code, it.message.orEmpty(), room.revision) }
                        ?: RoomError(RoomErrorCode.INVALID_REQUEST, failure.message ?: "Message illisible", room.revision)
                }
                if (error != null) {
                    send(Frame.Text(state.locked { frame(room, MessageKind.ERROR, serverJson.encodeToJsonElement(error).jsonObject, member.id) }))
                }
            }
        } finally {
            state.locked { member.sockets -= this@webSocket }
            state.broadcast(room)
        }
    }

    post("/v1/matchmaking/tickets") {
        val request = call.receive<MatchmakingRequest>()
        require(request.deviceId.isNotBlank() && request.desiredPlayers in MIN_MATCHMAKING_PLAYERS..MAX_MATCHMAKING_PLAYERS) { "Recherche invalide" }
        val (ticket, matched) = state.locked {
            val ticket = Ticket(newId(), caller(call).id, request, now())
            tickets[ticket.id] = ticket
            ticket to matchTickets(request)
        }
        matched?.let { state.broadcast(it) }
        call.respond(state.locked { view(ticket) })
    }
    get("/v1/matchmaking/tickets/{id}") {
        call.respond(state.locked { view(ownTicket(caller(call), call.pathId())) })
    }
    delete("/v1/matchmaking/tickets/{id}") {
        state.locked {
            val ticket = ownTicket(caller(call), call.pathId())
            if (ticket.status == MatchmakingStatus.SEARCHING) ticket.status = MatchmakingStatus.CANCELLED
        }
        call.respond(HttpStatusCode.NoContent)
    }

    get("/v1/rooms/{id}/voice-token") {
        call.respond(state.locked {
            val account = caller(call)
            val room = rooms[call.pathId()] ?: refuseRoom(HttpStatusCode.NotFound, RoomErrorCode.ROOM_NOT_FOUND, "Table inconnue.")
            val member = room.memberFor(account.id, call.request.queryParameters["deviceId"].orEmpty())
                ?: refuseRoom(HttpStatusCode.Forbidden, RoomErrorCode.NOT_A_MEMBER, "Pas membre de cette table.")
            if (!room.config.spokenCluesEnabled) refuseRoom(HttpStatusCode.Conflict, RoomErrorCode.WRONG_PHASE, "Cette table joue sans le vocal.")
            RoomVoiceAccess("ws://${call.request.local.serverHost}:${call.request.local.serverPort}/voice/${room.id}", token(), member.id)
        })
    }

    get("/v1/moderation/rooms/{id}/candidates") {
        call.respond(state.locked {
            val account = caller(call)
            val room = playedRoom(account, call.pathId())
            room.seats.mapNotNull { it.accountId }.distinct().filter { it != account.id }.mapNotNull(accounts::get).map { other ->
                ReviewCandidate(other.id, other.displayName, other.publicUsername, other.colorHex, reputationOf(other).tier, Triple(account.id, other.id, room.id) in reputationVotes)
            }
        })
    }
    post("/v1/moderation/reputation-votes") {
        val request = call.receive<ReputationVoteRequest>()
        call.respond(state.locked {
            val account = caller(call)
            val target = metIn(account, playedRoom(account, request.roomId), request.targetAccountId)
            if (!reputationVotes.add(Triple(account.id, target.id, request.roomId))) refuse(HttpStatusCode.Conflict, "Avis déjà donné pour cette partie")
            if (request.value == ReputationVoteValue.POSITIVE) target.positiveVotes++ else target.negativeVotes++
            reputationOf(account)
        })
    }
    post("/v1/moderation/reports") {
        val request = call.receive<PlayerReportRequest>()
        require((request.details?.length ?: 0) <= 1_000) { "Signalement trop long" }
        state.locked {
            val account = caller(call)
            val target = metIn(account, playedRoom(account, request.roomId), request.targetAccountId)
            reports += Triple(account.id, target.id, request.category)
            if (request.blockPlayer) {
                friendships -= account.id to target.id
                friendships -= target.id to account.id
                blocks += account.id to target.id
            }
            // Three players reporting the same account earn it a warning.
            val reporters = reports.filter { it.second == target.id }.map { it.first }.toSet()
            if (reporters.size >= 3 && target.sanctions.none { it.type == ActiveSanctionType.WARNING }) {
                target.sanctions += ActiveSanction(ActiveSanctionType.WARNING, "Plusieurs joueurs ont signalé ton comportement.", now())
            }
        }
        call.respond(HttpStatusCode.NoContent)
    }
}

/** Seats [account]'s member on [deviceId]: the adult when playing, and the named family profiles. */
private fun ServerState.seat(
    room: RoomGame,
    account: Account,
    deviceId: String,
    adultIsPlaying: Boolean,
    profileIds: List<String>,
    memberId: String = newId(),
): PrivateRoomAccess {
    val profiles = profileIds.map { id -> account.profiles.firstOrNull { it.id == id } ?: refuseRoom(HttpStatusCode.BadRequest, RoomErrorCode.INVALID_REQUEST, "Profil familial inconnu.") }
    val count = profiles.size + if (adultIsPlaying) 1 else 0
    if (count == 0) refuseRoom(HttpStatusCode.BadRequest, RoomErrorCode.AGE_DECLARATION_REQUIRED, "Indique qui joue sur cet appareil.")
    if (room.seats.size + count > room.config.maxPlayers) refuseRoom(HttpStatusCode.Conflict, RoomErrorCode.ROOM_FULL, "La table est complète.")
    val member = Member(memberId, account.id, deviceId, account.displayName)
    if (adultIsPlaying) room.seats += Seat(newId(), member.id, account.displayName, account.colorHex, RoomAgeBand.ADULT, account.id, null, account.publicUsername)
    profiles.forEach { room.seats += Seat(newId(), member.id, it.name, it.colorHex, RoomAgeBand.valueOf(it.ageBand.name), account.id, it.id, null) }
    room.members += member
    room.revision++
    return PrivateRoomAccess(member.id, room.snapshot(), room.privateState(member))
}

/** Applies one frame from [member]; a chat message is relayed, a command moves the room on. */
private suspend fun ServerState.receive(room: RoomGame, member: Member, text: String) {
    val envelope = ProtocolCodec.decode(text)
    when (envelope.kind) {
        MessageKind.ROOM_COMMAND -> {
            val command = serverJson.decodeFromJsonElement<RoomCommand>(envelope.payload).requireValid()
            locked {
                room.apply(member, command)
                if (room.ended && !room.recorded) {
                    room.recorded = true
                    val summary = room.summary(now())
                    room.seats.mapNotNull { it.accountId }.distinct().mapNotNull(accounts::get).forEach { it.matches += summary }
                }
            }
            broadcast(room)
        }
        MessageKind.CHAT_SEND -> {
            val send = serverJson.decodeFromJsonElement<RoomChatSend>(envelope.payload).sanitized()
            val frames = locked {
                val message = RoomChatMessage(newId(), member.id, room.seats.firstOrNull { it.memberId == member.id }?.id, member.displayName, send.text, System.currentTimeMillis())
                room.chat += message
                val frame = frame(room, MessageKind.CHAT_MESSAGE, serverJson.encodeToJsonElement(message).jsonObject)
                room.members.flatMap { it.sockets }.map { Outgoing(it, frame) }
            }
            frames.forEach { runCatching { it.socket.send(Frame.Text(it.text)) } }
        }
        else -> throw RoomRefusal(RoomErrorCode.INVALID_REQUEST, "Ce message n’est pas attendu ici.")
    }
}

private fun ServerState.frame(room: RoomGame, kind: MessageKind, payload: JsonObject, recipient: String? = null): String =
    ProtocolCodec.encode(
        ProtocolEnvelope(
            messageId = UUID.randomUUID().toString(),
            sessionId = room.id,
            gameId = room.id,
            revision = room.revision,
            senderParticipantId = "server",
            visibility = if (recipient == null) MessageVisibility.PUBLIC else MessageVisibility.PRIVATE,
            recipientParticipantIds = listOfNotNull(recipient),
            kind = kind,
            payload = payload,
        ),
    )

/** The snapshot as this server sends it; a test may make it name a vote mode of a newer version. */
private fun ServerState.snapshotPayload(room: RoomGame): JsonObject {
    val snapshot = serverJson.encodeToJsonElement(RoomSnapshot.serializer(), room.snapshot()).jsonObject
    val newer = room.newerVoteMode ?: return snapshot
    val config = JsonObject(snapshot.getValue("config").jsonObject + ("voteMode" to JsonPrimitive(newer)))
    return JsonObject(snapshot + ("config" to config))
}

/** Sends every member the room's new revision: the snapshot to all, and each its private state. */
suspend fun ServerState.broadcast(room: RoomGame) {
    val frames = locked {
        val event = frame(room, MessageKind.ROOM_EVENT, snapshotPayload(room))
        room.members.flatMap { member ->
            val private = frame(room, MessageKind.ROOM_PRIVATE_STATE, serverJson.encodeToJsonElement(room.privateState(member)).jsonObject, member.id)
            member.sockets.flatMap { listOf(Outgoing(it, event), Outgoing(it, private)) }
        }
    }
    frames.forEach { runCatching { it.socket.send(Frame.Text(it.text)) } }
}

private fun ServerState.ownTicket(account: Account, id: String): Ticket =
    tickets[id]?.takeIf { it.accountId == account.id } ?: refuse(HttpStatusCode.NotFound, "Recherche inconnue")

private fun ServerState.view(ticket: Ticket) = MatchmakingTicket(
    ticket.id, ticket.status, ticket.queuedAt,
    estimatedPlayers = tickets.values.count { it.status == MatchmakingStatus.SEARCHING && it.request.partyType == ticket.request.partyType },
    desiredPlayers = ticket.request.desiredPlayers,
    roomAccess = ticket.access,
)

/** Once enough devices wait for the same party type, they share a new public room. */
private fun ServerState.matchTickets(request: MatchmakingRequest): RoomGame? {
    val waiting = tickets.values.filter { it.status == MatchmakingStatus.SEARCHING && it.request.partyType == request.partyType }
    if (waiting.size < waiting.maxOf { it.request.desiredPlayers }) return null
    val config = defaultRoomConfig(request.partyType).copy(
        visibility = RoomVisibility.PUBLIC, clueRounds = request.clueRounds, timerSeconds = request.timerSeconds, maxPlayers = MAX_MATCHMAKING_PLAYERS,
    )
    val room = RoomGame(newId(), (1..6).map { CODE_LETTERS.random() }.joinToString(""), config, hostMemberId = newId())
    rooms[room.id] = room
    val members = waiting.mapIndexed { index, ticket ->
        val account = accounts.getValue(ticket.accountId)
        seat(room, account, ticket.request.deviceId, adultIsPlaying = true, profileIds = emptyList(), memberId = if (index == 0) room.hostMemberId else newId())
        ticket to room.members.last()
    }
    members.forEach { (ticket, member) ->
        ticket.status = MatchmakingStatus.MATCHED
        ticket.access = PrivateRoomAccess(member.id, room.snapshot(), room.privateState(member))
    }
    return room
}

/** A room that [account] had a seat in. */
private fun ServerState.playedRoom(account: Account, roomId: String): RoomGame =
    rooms[roomId]?.takeIf { room -> room.seats.any { it.accountId == account.id } } ?: refuse(HttpStatusCode.NotFound, "Table inconnue")

/** Another account that played in [room]. */
private fun ServerState.metIn(account: Account, room: RoomGame, targetId: String): Account =
    accounts[targetId]?.takeIf { target -> target.id != account.id && room.seats.any { it.accountId == target.id } }
        ?: refuse(HttpStatusCode.NotFound, "Ce joueur n’était pas à cette table")

/*
 * A room of the stand-in game server (see GameServer.kt): its members and seats, and the round as
 * the project's rules play it (allocateRoles, drawWord, tallyBallots, resolveVote, resolveRound,
 * roundScoreDeltas, matchHasEnded). Each accepted command moves the room to a new revision.
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.account.AccountMatchPlayer
import com.peldazo.imposteur.account.AccountMatchSummary
import com.peldazo.imposteur.android.LocalWord
import com.peldazo.imposteur.android.toCandidate
import com.peldazo.imposteur.room.PrivatePlayerState
import com.peldazo.imposteur.room.PrivateRoomConfig
import com.peldazo.imposteur.room.RoomAgeBand
import com.peldazo.imposteur.room.RoomChatMessage
import com.peldazo.imposteur.room.RoomClue
import com.peldazo.imposteur.room.RoomCommand
import com.peldazo.imposteur.room.RoomCommandKind
import com.peldazo.imposteur.room.RoomEndKind
import com.peldazo.imposteur.room.RoomErrorCode
import com.peldazo.imposteur.room.RoomGameMode
import com.peldazo.imposteur.room.RoomMember
import com.peldazo.imposteur.room.RoomPartyType
import com.peldazo.imposteur.room.RoomPhase
import com.peldazo.imposteur.room.RoomPlayerSummary
import com.peldazo.imposteur.room.RoomPrivateState
import com.peldazo.imposteur.room.RoomRole
import com.peldazo.imposteur.room.RoomRoundResolution
import com.peldazo.imposteur.room.RoomSnapshot
import com.peldazo.imposteur.room.RoomVoiceState
import com.peldazo.imposteur.room.RoomVoteMode
import com.peldazo.imposteur.room.RoomVoteProgress
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.RoundOutcome
import com.peldazo.imposteur.rules.RoundResolutionOutcome
import com.peldazo.imposteur.rules.ScoringRole
import com.peldazo.imposteur.rules.VoteOutcome
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.WordAudience
import com.peldazo.imposteur.rules.allocateRoles
import com.peldazo.imposteur.rules.drawWord
import com.peldazo.imposteur.rules.matchHasEnded
import com.peldazo.imposteur.rules.mrWhiteIsDealt
import com.peldazo.imposteur.rules.normalizeClueForComparison
import com.peldazo.imposteur.rules.resolveImpostorCount
import com.peldazo.imposteur.rules.resolveRound
import com.peldazo.imposteur.rules.resolveVote
import com.peldazo.imposteur.rules.roundScoreDeltas
import com.peldazo.imposteur.rules.tallyBallots
import com.peldazo.imposteur.rules.voteSkipReprieveRemains
import io.ktor.websocket.WebSocketSession
import java.io.File
import java.util.UUID
import kotlin.random.Random
import kotlinx.serialization.builtins.ListSerializer

/** A refused room command, answered with an ERROR frame carrying a RoomError. */
class RoomRefusal(val code: RoomErrorCode, message: String) : Exception(message)

private fun deny(code: RoomErrorCode, message: String): Nothing = throw RoomRefusal(code, message)

/** The app's own word list: the stand-in deals the words that the app ships. */
private val words: List<LocalWord> by lazy {
    serverJson.decodeFromString(ListSerializer(LocalWord.serializer()), File("src/main/assets/words.json").readText())
}

class Member(val id: String, val accountId: String, val deviceId: String, val displayName: String) {
    var ready = false
    val sockets = mutableListOf<WebSocketSession>()
}

class Seat(
    val id: String,
    val memberId: String,
    val name: String,
    val colorHex: String,
    val ageBand: RoomAgeBand,
    val accountId: String?,
    val familyProfileId: String?,
    /** The account's public username on its own seat; a family profile's seat has none. */
    val publicUsername: String?,
) {
    var score = 0
    var eliminated = false
}

class RoomGame(val id: String, val code: String, val config: PrivateRoomConfig, val hostMemberId: String) {
    val members = mutableListOf<Member>()
    val seats = mutableListOf<Seat>()
    val chat = mutableListOf<RoomChatMessage>()
    var revision = 0L
    var phase = RoomPhase.LOBBY
    private var roundId: String? = null
    private var roundNumber = 0
    private var activePlayerId: String? = null
    private var clueRound = 0
    private val clues = mutableListOf<RoomClue>()
    private var roles = mapOf<String, ScoringRole>()
    private var word: LocalWord? = null
    private val seen = mutableSetOf<String>()
    private val ballots = mutableMapOf<String, String?>()
    private var duelCandidates = listOf<String>()
    private var voteSkips = 0
    private var resolution = RoomRoundResolution.OPEN
    private val impostorRounds = mutableMapOf<String, Int>()
    /** Whether the ended match is already in its players' histories. */
    var recorded = false
    /** Set only by a test: the vote mode name that a newer server version would send. */
    var newerVoteMode: String? = null

    val ended get() = phase == RoomPhase.ENDED

    fun memberFor(accountId: String, deviceId: String) = members.firstOrNull { it.accountId == accountId && it.deviceId == deviceId }

    private val active get() = seats.filter { !it.eliminated }

    /** Applies one command of [member]; the caller answers every member with the new revision. */
    fun apply(member: Member, command: RoomCommand) {
        if (ended) deny(RoomErrorCode.ROOM_ENDED, "La partie est terminée.")
        if (command.kind == RoomCommandKind.HEARTBEAT) return
        if (command.expectedRevision != revision) deny(RoomErrorCode.STALE_REVISION, "La table a changé entre-temps : réessaie.")
        if (command.roundId != null && command.roundId != roundId) deny(RoomErrorCode.WRONG_ROUND, "Cette manche est terminée.")
        fun requireHost() { if (member.id != hostMemberId) deny(RoomErrorCode.NOT_HOST, "Seul l’hôte peut faire cela.") }
        fun requirePhase(vararg allowed: RoomPhase) { if (phase !in allowed) deny(RoomErrorCode.WRONG_PHASE, "Ce n’est pas le moment.") }
        fun controlledPlayerId(): String {
            val playerId = command.playerId ?: deny(RoomErrorCode.INVALID_REQUEST, "Joueur manquant.")
            if (seats.none { it.id == playerId && it.memberId == member.id }) deny(RoomErrorCode.NOT_CONTROLLER, "Ce joueur n’est pas sur ton appareil.")
            return playerId
        }
        when (command.kind) {
            RoomCommandKind.SET_READY -> { requirePhase(RoomPhase.LOBBY); member.ready = command.ready ?: true }
            RoomCommandKind.START_ROUND -> {
                requireHost(); requirePhase(RoomPhase.LOBBY)
                if (members.any { !it.ready && it.id != hostMemberId }) deny(RoomErrorCode.MEMBERS_NOT_READY, "Au moins un joueur n’est pas prêt.")
                deal()
            }
            RoomCommandKind.ROLE_SEEN -> {
                requirePhase(RoomPhase.ROLE_REVEAL)
                seen += controlledPlayerId()
                if (seen.containsAll(seats.map { it.id })) {
                    phase = RoomPhase.CLUE_TURN
                    clueRound = 1
                    activePlayerId = active.first().id
                }
            }
            RoomCommandKind.CLUE_GIVEN -> {
                requirePhase(RoomPhase.CLUE_TURN)
                val playerId = controlledPlayerId()
                if (playerId != activePlayerId) deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Ce n’est pas ton tour.")
                val text = command.clue ?: deny(RoomErrorCode.INVALID_REQUEST, "Indice manquant.")
                if (clues.any { normalizeClueForComparison(it.text) == normalizeClueForComparison(text) && !it.spokenAloud }) {
                    deny(RoomErrorCode.DUPLICATE_CLUE, "Cet indice a déjà été donné.")
                }
                clues += RoomClue(playerId, text.trim(), clueRound)
                advanceClue(playerId)
            }
            RoomCommandKind.REJECT_CLUE -> {
                requireHost(); requirePhase(RoomPhase.CLUE_TURN)
                val rejected = clues.lastOrNull { it.playerId == command.targetPlayerId } ?: deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Aucun indice à refuser.")
                clues -= rejected
                // The player gives another clue for that round.
                clueRound = rejected.clueRound
                activePlayerId = rejected.playerId
            }
            RoomCommandKind.START_DISCUSSION -> { requireHost(); requirePhase(RoomPhase.CLUE_TURN); discuss() }
            RoomCommandKind.START_VOTE -> {
                requireHost(); requirePhase(RoomPhase.DISCUSSION)
                ballots.clear(); duelCandidates = emptyList()
                phase = RoomPhase.VOTE
            }
            RoomCommandKind.CAST_VOTE -> {
                requirePhase(RoomPhase.VOTE, RoomPhase.DUEL)
                if (config.voteMode != RoomVoteMode.SECRET_BALLOT) deny(RoomErrorCode.WRONG_PHASE, "Cette table vote ensemble.")
                val voter = controlledPlayerId()
                if (active.none { it.id == voter }) deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Un joueur éliminé ne vote plus.")
                if (voter in ballots) deny(RoomErrorCode.VOTE_ALREADY_CAST, "Ce vote est déjà enregistré.")
                val target = command.targetPlayerId
                if (target != null && (target == voter || active.none { it.id == target } || (phase == RoomPhase.DUEL && target !in duelCandidates))) {
                    deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Ce joueur ne peut pas être désigné.")
                }
                ballots[voter] = target
                if (active.all { it.id in ballots }) settleBallots()
            }
            RoomCommandKind.RESOLVE_VOTE -> {
                requireHost(); requirePhase(RoomPhase.VOTE)
                if (config.voteMode != RoomVoteMode.COLLECTIVE) deny(RoomErrorCode.WRONG_PHASE, "Cette table vote à bulletin secret.")
                val target = command.targetPlayerId
                when {
                    target != null -> {
                        if (active.none { it.id == target }) deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Ce joueur ne peut pas être désigné.")
                        eliminate(target)
                    }
                    voteSkipReprieveRemains(voteSkips) -> { voteSkips++; discuss() }
                    else -> conclude(RoomRoundResolution.DRAW, emptyMap())
                }
            }
            RoomCommandKind.SUBMIT_GUESS -> {
                requirePhase(RoomPhase.IMPOSTOR_GUESS)
                val guesser = controlledPlayerId()
                if (guesser != activePlayerId) deny(RoomErrorCode.PLAYER_NOT_ELIGIBLE, "Ce n’est pas à ce joueur de deviner.")
                val found = normalizeClueForComparison(command.clue.orEmpty()) == normalizeClueForComparison(word?.word.orEmpty())
                if (roles[guesser] == ScoringRole.MR_WHITE) {
                    if (found) conclude(RoomRoundResolution.MR_WHITE_WINS, roundScoreDeltas(RoundOutcome.MR_WHITE_WINS, roles, eliminatedIds(), castBallots()))
                    else settle(guesser)
                } else {
                    // The crew's win was scored when the impostor was unmasked.
                    if (found) seats.first { it.id == guesser }.score += config.guessBonus
                    conclude(RoomRoundResolution.CREW_WINS, emptyMap())
                }
            }
            RoomCommandKind.NEXT_ROUND -> {
                requireHost(); requirePhase(RoomPhase.ROUND_RESULT)
                val endKind = when (config.endKind) {
                    RoomEndKind.FREE -> MatchEndKind.FREE
                    RoomEndKind.ROUNDS -> MatchEndKind.ROUNDS
                    RoomEndKind.POINTS -> MatchEndKind.POINTS
                }
                if (matchHasEnded(endKind, roundNumber, config.maxRounds, seats.map { it.score }, config.targetPoints)) phase = RoomPhase.ENDED else deal()
            }
            RoomCommandKind.END_ROOM -> { requireHost(); phase = RoomPhase.ENDED }
            RoomCommandKind.HEARTBEAT -> Unit
        }
        revision++
    }

    private fun eliminatedIds() = seats.filter { it.eliminated }.map { it.id }.toSet()

    private fun castBallots(): Map<String, String> = buildMap { ballots.forEach { (voter, target) -> if (target != null) put(voter, target) } }

    private fun deal() {
        if (seats.size < 3) deny(RoomErrorCode.NOT_ENOUGH_PLAYERS, "Il faut au moins 3 joueurs à table.")
        val audience = WordAudience.valueOf(config.partyType.name)
        val youngest = seats.minOf { WordAgeBand.valueOf(it.ageBand.name) }
        val candidates = words.map { it.toCandidate() }
        val drawn = drawWord(candidates, audience, youngest, config.activeThemes, emptySet(), emptySet(), Random.Default)
            ?: deny(RoomErrorCode.AGE_BAND_MISMATCH, "Aucun mot ne convient à cette table.")
        word = words.first { it.key == drawn.key }
        val adults = seats.filter { it.ageBand == RoomAgeBand.ADULT }.map { it.id }.toSet()
        val mrWhite = mrWhiteIsDealt(config.mrWhiteEnabled, seats.size, adults.size)
        val allocation = allocateRoles(seats.map { it.id }, impostorRounds, resolveImpostorCount(config.impostorCount, seats.size, mrWhite), mrWhite, adults, Random.Default)
        roles = seats.associate { it.id to allocation.roleOf(it.id) }
        roles.filterValues { it != ScoringRole.CREW }.keys.forEach { impostorRounds[it] = (impostorRounds[it] ?: 0) + 1 }
        seats.forEach { it.eliminated = false }
        roundId = UUID.randomUUID().toString()
        roundNumber++
        phase = RoomPhase.ROLE_REVEAL
        activePlayerId = null
        clueRound = 0
        clues.clear(); seen.clear(); ballots.clear()
        duelCandidates = emptyList()
        voteSkips = 0
        resolution = RoomRoundResolution.OPEN
    }

    private fun advanceClue(after: String) {
        val order = active.map { it.id }
        val next = order.indexOf(after) + 1
        when {
            next < order.size -> activePlayerId = order[next]
            clueRound < config.clueRounds -> { clueRound++; activePlayerId = order.first() }
            // Every clue is in: the host moves on to the discussion, or refuses one first.
            else -> activePlayerId = null
        }
    }

    private fun discuss() {
        phase = RoomPhase.DISCUSSION
        activePlayerId = null
        ballots.clear()
        duelCandidates = emptyList()
    }

    private fun settleBallots() {
        when (val outcome = resolveVote(tallyBallots(ballots.toMap()), phase == RoomPhase.DUEL, voteSkips)) {
            is VoteOutcome.Accused -> eliminate(outcome.playerId)
            is VoteOutcome.Duel -> { duelCandidates = outcome.candidateIds; ballots.clear(); phase = RoomPhase.DUEL }
            VoteOutcome.Nobody -> { voteSkips++; discuss() }
            VoteOutcome.Draw -> conclude(RoomRoundResolution.DRAW, emptyMap())
        }
    }

    private fun eliminate(playerId: String) {
        seats.first { it.id == playerId }.eliminated = true
        if (roles[playerId] == ScoringRole.MR_WHITE) guess(playerId) else settle(playerId)
    }

    private fun guess(playerId: String) {
        phase = RoomPhase.IMPOSTOR_GUESS
        activePlayerId = playerId
    }

    private fun settle(accusedId: String) {
        when (resolveRound(roles, eliminatedIds(), accusedId)) {
            RoundResolutionOutcome.OPEN -> discuss()
            RoundResolutionOutcome.CREW_WINS -> {
                val deltas = roundScoreDeltas(RoundOutcome.CREW_WINS, roles, eliminatedIds(), castBallots())
                // Outside adult parties, an unmasked impostor may still guess the word for a bonus.
                if (roles[accusedId] == ScoringRole.IMPOSTOR && config.partyType != RoomPartyType.ADULTS) {
                    addScores(deltas)
                    guess(accusedId)
                } else {
                    conclude(RoomRoundResolution.CREW_WINS, deltas)
                }
            }
            RoundResolutionOutcome.IMPOSTORS_WIN ->
                conclude(RoomRoundResolution.IMPOSTORS_WIN, roundScoreDeltas(RoundOutcome.IMPOSTORS_WIN, roles, eliminatedIds(), castBallots()))
        }
    }

    private fun addScores(deltas: Map<String, Int>) = seats.forEach { it.score += deltas[it.id] ?: 0 }

    private fun conclude(outcome: RoomRoundResolution, deltas: Map<String, Int>) {
        addScores(deltas)
        resolution = outcome
        activePlayerId = null
        phase = RoomPhase.ROUND_RESULT
    }

    fun snapshot(): RoomSnapshot {
        val voice = when (phase) {
            RoomPhase.CLUE_TURN -> RoomVoiceState(config.spokenCluesEnabled, false, listOfNotNull(activePlayerId))
            RoomPhase.LOBBY, RoomPhase.DISCUSSION, RoomPhase.ROUND_RESULT, RoomPhase.ENDED -> RoomVoiceState(config.spokenCluesEnabled, true)
            else -> RoomVoiceState(config.spokenCluesEnabled, false)
        }
        return RoomSnapshot(
            roomId = id,
            code = code,
            config = config,
            revision = revision,
            phase = phase,
            hostMemberId = hostMemberId,
            roundId = roundId,
            roundNumber = roundNumber,
            activePlayerId = activePlayerId,
            clueRound = clueRound,
            members = members.map { member ->
                RoomMember(member.id, member.displayName, member.id == hostMemberId, member.sockets.isNotEmpty(), member.ready, seats.filter { it.memberId == member.id }.map { it.id })
            },
            players = seats.map { RoomPlayerSummary(it.id, it.name, it.colorHex, it.ageBand, false, it.score, it.eliminated) },
            clues = clues.toList(),
            voteProgress = if (phase == RoomPhase.VOTE || phase == RoomPhase.DUEL) {
                RoomVoteProgress(active.map { it.id }, ballots.keys.toList(), duelCandidates)
            } else {
                RoomVoteProgress()
            },
            resolution = resolution,
            voice = voice,
        )
    }

    /** What [member]'s seats may know: each seat's role, and the word for all but Mr White. */
    fun privateState(member: Member): RoomPrivateState {
        val current = word
        val players = seats.filter { it.memberId == member.id }.mapNotNull { seat ->
            val role = roles[seat.id] ?: return@mapNotNull null
            PrivatePlayerState(
                playerId = seat.id,
                role = RoomRole.valueOf(role.name),
                word = when (role) {
                    ScoringRole.CREW -> current?.word
                    // In the close-word mode the impostor holds the similar word; blind, none.
                    ScoringRole.IMPOSTOR -> current?.similar?.takeIf { config.gameMode == RoomGameMode.CLOSE_WORD }
                    ScoringRole.MR_WHITE -> null
                },
                theme = current?.theme?.takeIf { config.showThemeHint && role != ScoringRole.MR_WHITE },
                teammatePlayerIds = if (role != ScoringRole.CREW && config.impostorsKnowEachOther) {
                    roles.filter { (id, other) -> id != seat.id && other != ScoringRole.CREW }.keys.toList()
                } else {
                    emptyList()
                },
            )
        }
        return RoomPrivateState(id, roundId, revision, member.id, players)
    }

    /** The match as each account that played it keeps it in its history. */
    fun summary(endedAt: Long): AccountMatchSummary {
        val best = seats.maxOfOrNull { it.score } ?: 0
        return AccountMatchSummary(
            id, config.partyType, roundNumber, endedAt,
            seats.map { AccountMatchPlayer(it.id, it.name, it.score, it.score == best && best > 0, it.familyProfileId, it.publicUsername) },
        )
    }
}

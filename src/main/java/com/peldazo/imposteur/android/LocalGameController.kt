/*
 * Runs a pass-the-phone hidden-word party game on one device, keeping settings, the player list
 * and the live round in Compose state so the screens recompose as it changes. Players and options
 * are edited in SETUP. Then startRound draws a word and deals roles, and the phase moves through
 * PASS and REVEAL, CLUE, DISCUSSION, VOTE or DUEL, sometimes GUESS, and ends in RESULT. Vote,
 * round and scoring decisions come from the rules functions; the controller feeds them roles,
 * eliminations and ballots and applies what they return. Players, saved modes, recent word keys
 * and impostor rotation counts are stored as JSON in private SharedPreferences, while words and
 * decoy hints are read lazily from bundled assets.
 */
package com.peldazo.imposteur.android

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.RoundOutcome
import com.peldazo.imposteur.rules.RoundResolutionOutcome
import com.peldazo.imposteur.rules.RoundScoring
import com.peldazo.imposteur.rules.ScoringRole
import com.peldazo.imposteur.rules.VoteOutcome
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.WordAudience
import com.peldazo.imposteur.rules.allocateRoles
import com.peldazo.imposteur.rules.defaultImpostorCount
import com.peldazo.imposteur.rules.drawWord
import com.peldazo.imposteur.rules.matchHasEnded
import com.peldazo.imposteur.rules.mrWhiteIsDealt
import com.peldazo.imposteur.rules.normalizeForComparison
import com.peldazo.imposteur.rules.resolveRound
import com.peldazo.imposteur.rules.resolveVote
import com.peldazo.imposteur.rules.roundScoreDeltas
import com.peldazo.imposteur.rules.tallyBallots
import com.peldazo.imposteur.rules.voteSkipReprieveRemains
import kotlin.random.Random
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The Context is used only to open the preferences file and to reach the application context's
 * AssetManager, so the controller holds no reference to the passed context itself.
 */
class LocalGameController(context: Context) {
    /**
     * Each persist or save helper writes through edit().apply(), which updates memory at once and
     * writes to disk asynchronously.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets stored JSON or assets with extra fields still decode instead of
     * failing into the runCatching fallbacks.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val assets = context.applicationContext.assets
    /**
     * Both tables are parsed from assets only on first access, for example the first startRound,
     * and then kept for the controller's lifetime.
     */
    private val words by lazy { loadWords() }
    private val decoyHints by lazy { loadDecoyHints() }
    // Recently drawn word keys, oldest first; persisted to avoid repeats across sessions.
    private val recentlyUsed = ArrayDeque(loadRecentWords())
    /**
     * Counts, per player id, the rounds spent in a non-crew role; allocateRoles reads a copy,
     * startRound increments it and clearMatchState empties it, each change being persisted.
     */
    private val previousImpostorRounds = loadRotation().toMutableMap()

    /**
     * The round's state machine position; only controller methods move it, and the UI reads it to
     * pick a screen.
     */
    var phase by mutableStateOf(LocalPhase.SETUP)
        private set
    var partyType by mutableStateOf(WordAudience.FAMILY)
    var mrWhiteEnabled by mutableStateOf(false)
    var clueRounds by mutableStateOf(1)
    var discussionSeconds by mutableStateOf(90)
    var voteMode by mutableStateOf(LocalVoteMode.COLLECTIVE)
    var endKind by mutableStateOf(MatchEndKind.POINTS)
    var maxRounds by mutableStateOf(5)
    var targetPoints by mutableStateOf(10)
    var players by mutableStateOf(loadPlayers())
        private set
    var savedModes by mutableStateOf(loadModes())
        private set
    var unlockedProductIds by mutableStateOf(setOf<String>())
    // Word keys withheld from draws.
    var revokedWordKeys by mutableStateOf(setOf<String>())

    /**
     * Its meaning depends on the phase: the seat whose card is shown in PASS and REVEAL, a running
     * clue counter in CLUE, and the current voter's seat in VOTE and DUEL.
     */
    var currentPlayerIndex by mutableStateOf(0)
        private set
    var revealed by mutableStateOf(false)
        private set
    var currentWord by mutableStateOf<LocalWord?>(null)
        private set
    var roles by mutableStateOf<Map<String, ScoringRole>>(emptyMap())
        private set
    var eliminated by mutableStateOf<Set<String>>(emptySet())
        private set
    var scores by mutableStateOf<Map<String, Int>>(emptyMap())
        private set
    var roundNumber by mutableStateOf(0)
        private set
    var resultText by mutableStateOf("")
        private set
    var duelCandidates by mutableStateOf<Set<String>>(emptySet())
        private set
    /**
     * Keyed by voter id; a null value records an abstention. Being a snapshot map, the UI can
     * observe who has voted.
     */
    private val ballots = mutableStateMapOf<String, String?>()
    var setupError by mutableStateOf<String?>(null)
        private set

    /** Manches passées sans élimination (sursis consommés). */
    var voteSkipsUsed by mutableStateOf(0)
        private set

    /** Durée de l'échange de la manche : réduite en jouant d'éventuels sursis. */
    var roundDiscussionSeconds by mutableStateOf(90)
        private set

    // Joueur qui devine le mot, et les choix qui lui sont proposés.
    var currentGuesserId by mutableStateOf<String?>(null)
        private set
    var guessChoices by mutableStateOf<List<String>>(emptyList())
        private set
    var matchIsOver by mutableStateOf(false)
        private set

    /**
     * getOrNull yields null instead of throwing when the index is outside the list.
     */
    val currentPlayer: LocalPlayer?
        get() = players.getOrNull(currentPlayerIndex)
    /**
     * The filter is skipped when nothing is revoked, so the common case returns the catalogue list
     * itself.
     */
    private val playableWords: List<LocalWord>
        get() = if (revokedWordKeys.isEmpty()) words else words.filter { it.key !in revokedWordKeys }

    // Only adult players are eligible for Mr White.
    private val mrWhiteEligibleIds: Set<String>
        get() = players.filter { it.ageBand == WordAgeBand.ADULT }.map { it.id }.toSet()
    /**
     * Passes enabled = true so the answer says whether this table could take Mr White at all,
     * independent of the current toggle.
     */
    val eligibleMrWhite: Boolean
        get() = mrWhiteIsDealt(
            enabled = true,
            playerCount = players.size,
            eligibleSeatCount = mrWhiteEligibleIds.size,
        )

    /**
     * Mr White only counts for the impostor budget and the deal when it is both switched on and
     * possible for this table.
     */
    private val mrWhiteDealt: Boolean get() = mrWhiteEnabled && eligibleMrWhite
    /**
     * Recomputed on each read from the current player count, so adding or removing players changes
     * the budget at once.
     */
    val impostorBudget: Int
        get() = defaultImpostorCount(players.size, mrWhiteDealt)

    /**
     * Each branch sets only one of maxRounds or targetPoints, so the other keeps whatever value it
     * had; for example FAMILY leaves a previous maxRounds of 3 untouched.
     */
    fun applyPreset(type: WordAudience) {
        partyType = type
        // Le choix du type réarme les options, Mr White compris.
        mrWhiteEnabled = false
        when (type) {
            WordAudience.KIDS -> {
                clueRounds = 2
                discussionSeconds = 60
                endKind = MatchEndKind.ROUNDS
                maxRounds = 3
                voteMode = LocalVoteMode.COLLECTIVE
            }

            WordAudience.FAMILY -> {
                clueRounds = 1
                discussionSeconds = 90
                endKind = MatchEndKind.POINTS
                targetPoints = 10
                voteMode = LocalVoteMode.COLLECTIVE
            }

            WordAudience.ADULTS -> {
                clueRounds = 1
                discussionSeconds = 90
                endKind = MatchEndKind.ROUNDS
                maxRounds = 5
                voteMode = LocalVoteMode.SECRET_BALLOT
            }
        }
    }

    /** "Libre" n'a pas de sens à table avec des enfants. */
    fun selectEndKind(kind: MatchEndKind) {
        // Example: picking FREE while partyType is KIDS stores ROUNDS; any other combination
        // stores the requested kind as is.
        endKind = if (kind == MatchEndKind.FREE && partyType == WordAudience.KIDS) {
            MatchEndKind.ROUNDS
        } else {
            kind
        }
    }

    fun addPlayer() {
        // Twelve seats at most. The new seat is named from the count, and kids parties default
        // newcomers to the youngest band instead of ADULT.
        if (players.size >= 12) return
        val newcomer = LocalPlayer(
            name = "Joueur ${players.size + 1}",
            ageBand = if (partyType == WordAudience.KIDS) WordAgeBand.SIX_TO_NINE else WordAgeBand.ADULT,
        )
        players = players + newcomer
        // normalize re-checks Mr White eligibility for the new table and saves the list.
        normalize()
    }

    fun removePlayer(id: String) {
        // Three seats at least, matching the minimum startRound requires; an unknown id removes
        // nothing but the list is still saved.
        if (players.size <= 3) return
        players = players.filterNot { it.id == id }
        normalize()
    }

    fun updatePlayer(id: String, name: String? = null, ageBand: WordAgeBand? = null) {
        // A null argument keeps the field as it was; names are cut to 24 characters. An unknown id
        // leaves every player unchanged.
        players = players.map { player ->
            if (player.id == id) {
                player.copy(
                    name = name?.take(24) ?: player.name,
                    ageBand = ageBand ?: player.ageBand,
                )
            } else {
                player
            }
        }
        normalize()
    }

    fun saveMode(name: String) {
        // Names are trimmed and cut to 30 characters; a blank name saves nothing.
        val normalizedName = name.trim().take(30)
        if (normalizedName.isEmpty()) return
        // mrWhiteEnabled records mrWhiteDealt, so a toggle that this table cannot deal is saved as
        // off.
        val mode = LocalSavedMode(
            name = normalizedName,
            partyType = partyType.name,
            mrWhiteEnabled = mrWhiteDealt,
            clueRounds = clueRounds.coerceIn(1, 3),
            discussionSeconds = discussionSeconds.coerceIn(30, 180),
            endKind = endKind.name,
            maxRounds = maxRounds,
            targetPoints = targetPoints,
            voteMode = voteMode.name,
        )
        // A name matching an existing mode, ignoring case, replaces it and moves it last; takeLast
        // then keeps the 12 newest, so a 13th distinct name drops the oldest.
        savedModes = (savedModes.filterNot { it.name.equals(normalizedName, ignoreCase = true) } + mode)
            .takeLast(12)
        persistModes()
    }

    fun applyMode(mode: LocalSavedMode) {
        // partyType is assigned first because selectEndKind and the Mr White check below both read
        // it; an unreadable type falls back to FAMILY.
        partyType = runCatching { WordAudience.valueOf(mode.partyType) }.getOrDefault(WordAudience.FAMILY)
        clueRounds = mode.clueRounds.coerceIn(1, 3)
        discussionSeconds = mode.discussionSeconds.coerceIn(30, 180)
        // Mr White is re-checked against the current players, so a saved mode turns it on only if
        // this table can deal it and the party is not KIDS.
        mrWhiteEnabled = mode.mrWhiteEnabled && eligibleMrWhite && partyType != WordAudience.KIDS
        mode.endKind?.let { kind ->
            runCatching { MatchEndKind.valueOf(kind) }.getOrNull()?.let { selectEndKind(it) }
        }
        // Null optional fields leave the current setting alone; stored values are clamped, so a
        // saved 25 rounds becomes 20.
        mode.maxRounds?.let { maxRounds = it.coerceIn(MIN_ROUNDS, MAX_ROUNDS) }
        mode.targetPoints?.let { targetPoints = it.coerceIn(MIN_TARGET_POINTS, MAX_TARGET_POINTS) }
        mode.voteMode?.let { name ->
            runCatching { LocalVoteMode.valueOf(name) }.getOrNull()?.let { voteMode = it }
        }
    }

    fun deleteMode(name: String) {
        // Deletion matches the name exactly, case included, unlike the case-insensitive
        // replacement in saveMode.
        savedModes = savedModes.filterNot { it.name == name }
        persistModes()
    }

    fun startRound() {
        // normalize runs first so a Mr White toggle the table can no longer deal is cleared before
        // the impostor budget and allocation read it.
        normalize()
        setupError = null
        if (players.size < 3) {
            setupError = "Il faut au moins 3 joueurs à table."
            return
        }
        // minOf compares WordAgeBand values by their enum declaration order.
        val youngest = players.minOf { it.ageBand }
        val drawn = drawWord(
            candidates = playableWords.map { it.toCandidate() },
            audience = partyType,
            youngest = youngest,
            activeThemes = emptySet(),
            unlockedProductIds = unlockedProductIds,
            recentlyUsedKeys = recentlyUsed.toSet(),
            random = Random.Default,
        )
        // On failure only setupError changes; the phase and previous round state stay as they
        // were.
        if (drawn == null) {
            setupError = "Aucun mot ne correspond à cette table. Change le type de soirée ou l’âge du joueur le plus jeune."
            return
        }
        // drawn came from playableWords, a subset of words, so this lookup finds its entry.
        currentWord = words.first { it.key == drawn.key }
        rememberDrawnWord(drawn.key)
        // Seats are shuffled before allocation, and the rotation counts are passed as a copy so
        // allocateRoles sees a fixed snapshot.
        val allocation = allocateRoles(
            orderedPlayerIds = players.shuffled().map { it.id },
            previousImpostorRounds = previousImpostorRounds.toMap(),
            impostorCount = impostorBudget,
            mrWhiteEnabled = mrWhiteDealt,
            mrWhiteEligibleIds = mrWhiteEligibleIds,
        )
        roles = players.associate { it.id to allocation.roleOf(it.id) }
        // Every non-crew player, Mr White included, gets one more rotation round; a player at 2
        // becomes 3.
        roles.filterValues { it != ScoringRole.CREW }.keys.forEach { id ->
            previousImpostorRounds[id] = (previousImpostorRounds[id] ?: 0) + 1
        }
        persistRotation()
        roundNumber += 1
        currentPlayerIndex = 0
        eliminated = emptySet()
        ballots.clear()
        duelCandidates = emptySet()
        revealed = false
        // Reprieves and the shortened discussion time reset each round, so a new round always
        // starts from the full discussionSeconds.
        voteSkipsUsed = 0
        roundDiscussionSeconds = discussionSeconds
        resultText = ""
        currentGuesserId = null
        guessChoices = emptyList()
        phase = LocalPhase.PASS
    }

    fun showCard() {
        // Marks the current seat's card as visible; nextReveal hides it again before the device is
        // passed on.
        revealed = true
        phase = LocalPhase.REVEAL
    }

    fun nextReveal() {
        revealed = false
        // After the last seat reveals, the index goes back to 0 for the clue phase instead of
        // advancing.
        if (currentPlayerIndex < players.lastIndex) {
            currentPlayerIndex += 1
            phase = LocalPhase.PASS
        } else {
            currentPlayerIndex = 0
            phase = LocalPhase.CLUE
        }
    }

    fun nextClue() {
        // The counter runs over all clue turns, not seats: with 4 players and 2 clue rounds,
        // DISCUSSION starts on the 8th call.
        currentPlayerIndex += 1
        if (currentPlayerIndex >= players.size * clueRounds) {
            currentPlayerIndex = 0
            phase = LocalPhase.DISCUSSION
        }
    }

    fun startVote() {
        // Starts a fresh ballot round at the first player still in the game, dropping any duel
        // from an earlier vote.
        ballots.clear()
        currentPlayerIndex = firstActiveVoterIndex()
        duelCandidates = emptySet()
        phase = LocalPhase.VOTE
    }

    /**
     * Vote collectif en un tap : un accusé, ou personne (sursis s'il en
     * reste un, sinon match nul).
     */
    fun resolveCollectiveVote(targetId: String?) {
        // Outside VOTE the call is ignored. Ballots are cleared so scoring through castBallots
        // sees no individual votes for a collective decision.
        if (phase != LocalPhase.VOTE) return
        ballots.clear()
        when {
            targetId != null -> finishElimination(targetId)
            voteSkipReprieveRemains(voteSkipsUsed) -> grantReprieve()
            else -> finishRound("Match nul")
        }
    }

    fun vote(targetId: String?) {
        // Ballots outside a vote are ignored, for example a second tap after settlement.
        if (phase != LocalPhase.VOTE && phase != LocalPhase.DUEL) return
        // Each call stores the current voter's ballot and moves to the next seat still in play;
        // only the last voter's call settles the vote.
        val voter = currentPlayer ?: return
        ballots[voter.id] = targetId
        val next = nextActiveVoterIndex(currentPlayerIndex)
        if (next != null) {
            currentPlayerIndex = next
            return
        }
        settleVote(inDuel = phase == LocalPhase.DUEL)
    }

    private fun settleVote(inDuel: Boolean) {
        // The tally, the duel flag and the reprieves already used decide the outcome; in a duel
        // the same seats vote again, and the second settlement passes inDuel = true.
        when (val outcome = resolveVote(tallyBallots(ballots.toMap()), inDuel, voteSkipsUsed)) {
            is VoteOutcome.Accused -> finishElimination(outcome.playerId)
            is VoteOutcome.Duel -> {
                // Candidates are kept for the duel screen while ballots restart from the first
                // active voter.
                duelCandidates = outcome.candidateIds.toSet()
                ballots.clear()
                currentPlayerIndex = firstActiveVoterIndex()
                phase = LocalPhase.DUEL
            }

            VoteOutcome.Nobody -> grantReprieve()
            VoteOutcome.Draw -> finishRound("Match nul")
        }
    }

    /** Sursis silencieux : la manche continue, l'échange d'après est plus court. */
    private fun grantReprieve() {
        // The discussion time halves with a floor: 90 becomes 45, then 22, and a further halving
        // of 22 gives 11, which is raised to 20.
        voteSkipsUsed += 1
        roundDiscussionSeconds = maxOf(MINIMUM_DISCUSSION_SECONDS, roundDiscussionSeconds / 2)
        resumeDiscussion("Personne n’est accusé. Dernier sursis : reparlez-en.")
    }

    private fun finishElimination(playerId: String) {
        // The player is added to eliminated before anything else, so both the Mr White guess and
        // resolveRound see them as out.
        eliminated = eliminated + playerId
        if (roles[playerId] == ScoringRole.MR_WHITE) {
            openGuess(playerId)
            return
        }
        settleRound(accusedId = playerId)
    }

    /** Constat de la manche après l'élimination de l'accusé. */
    private fun settleRound(accusedId: String) {
        // An id absent from players gives an empty name rather than failing.
        val accusedName = players.firstOrNull { it.id == accusedId }?.name.orEmpty()
        val accusedRole = roles[accusedId]
        // resolveRound decides from all roles and eliminations whether the round goes on or which
        // side has won.
        when (resolveRound(roles, eliminated, accusedId)) {
            RoundResolutionOutcome.OPEN -> {
                // Personne n'a encore gagné : la manche continue.
                resumeDiscussion("$accusedName est éliminé. La manche continue.")
            }

            RoundResolutionOutcome.CREW_WINS -> {
                applyDeltas(roundScoreDeltas(RoundOutcome.CREW_WINS, roles, eliminated, castBallots()))
                resultText = "$accusedName était ${accusedRole.label()}. L’équipe a gagné !"
                // Hors mode adultes, l'imposteur démasqué peut tenter de deviner le mot.
                if (partyType != WordAudience.ADULTS && accusedRole == ScoringRole.IMPOSTOR) {
                    openGuess(accusedId)
                } else {
                    concludeRound()
                }
            }

            RoundResolutionOutcome.IMPOSTORS_WIN -> {
                applyDeltas(roundScoreDeltas(RoundOutcome.IMPOSTORS_WIN, roles, eliminated, castBallots()))
                resultText = "$accusedName était innocent. Les imposteurs gagnent."
                concludeRound()
            }
        }
    }

    /** Propose le mot secret et 3 leurres, de préférence du même thème. */
    private fun openGuess(guesserId: String) {
        // Without a current word there is nothing to guess, so the round simply ends.
        val secret = currentWord ?: run {
            concludeRound()
            return
        }
        val playable = playableWords
        val leurres = playable
            .filter { it.theme == secret.theme && it.word != secret.word }
            .map { it.word }
            .distinct()
            .shuffled()
            .toMutableList()
        // Example: if the secret's theme holds one other word, that one decoy is kept and the rest
        // are topped up from the whole playable catalogue, excluding the secret and duplicates.
        if (leurres.size < GUESS_DECOY_COUNT) {
            // Leurres de repli, pris dans tout le catalogue jouable.
            leurres += playable
                .map { it.word }
                .filter { it != secret.word && it !in leurres }
                .distinct()
                .shuffled()
        }
        currentGuesserId = guesserId
        // The secret plus up to three decoys, shuffled, gives at most four choices; a very small
        // catalogue gives fewer.
        guessChoices = (listOf(secret.word) + leurres.take(GUESS_DECOY_COUNT)).shuffled()
        phase = LocalPhase.GUESS
    }

    fun submitGuess(choice: String) {
        val guesserId = currentGuesserId ?: return
        val secret = currentWord ?: return
        // Both sides are normalized, so the match follows normalizeForComparison rather than exact
        // text.
        val found = normalizeForComparison(choice) == normalizeForComparison(secret.word)
        val guesserName = players.firstOrNull { it.id == guesserId }?.name.orEmpty()
        // The guess offer is cleared before scoring, so a second submission finds no guesser and
        // returns early.
        currentGuesserId = null
        guessChoices = emptyList()
        // A missed Mr White guess is settled as an ordinary elimination of that player, who is
        // already in eliminated.
        if (roles[guesserId] == ScoringRole.MR_WHITE) {
            if (found) {
                applyDeltas(roundScoreDeltas(RoundOutcome.MR_WHITE_WINS, roles, eliminated, castBallots()))
                resultText = "$guesserName était Mr White et a trouvé le mot : il vole la manche !"
                concludeRound()
            } else {
                // Raté : la manche se règle normalement.
                settleRound(accusedId = guesserId)
            }
        } else {
            // Imposteur démasqué : un point s'il trouve le mot.
            if (found) {
                applyDeltas(mapOf(guesserId to RoundScoring.GUESS_BONUS))
                resultText += " $guesserName a deviné le mot : +1 pt."
            }
            concludeRound()
        }
    }

    fun skipGuess() {
        // Skipping behaves like a wrong answer: Mr White's round is settled normally, an unmasked
        // impostor just ends the round.
        val guesserId = currentGuesserId ?: return
        currentGuesserId = null
        guessChoices = emptyList()
        if (roles[guesserId] == ScoringRole.MR_WHITE) {
            settleRound(accusedId = guesserId)
        } else {
            concludeRound()
        }
    }

    fun showVictory() {
        // Only moves the phase; RESULT has already computed matchIsOver for the UI to decide when
        // to call this.
        phase = LocalPhase.VICTORY
    }

    fun newMatch() {
        // Clearing resets roundNumber to 0, so the round started next is round 1 with empty
        // scores.
        clearMatchState()
        startRound()
    }

    fun reset() {
        // Keeps players, settings and saved modes, and returns to the setup screen.
        clearMatchState()
        phase = LocalPhase.SETUP
    }

    /** Retour au débat, votes en cours effacés. */
    private fun resumeDiscussion(message: String) {
        // Reprieves used and the shortened time are kept, since the same round continues.
        resultText = message
        ballots.clear()
        duelCandidates = emptySet()
        currentPlayerIndex = 0
        phase = LocalPhase.DISCUSSION
    }

    private fun finishRound(message: String) {
        resultText = message
        concludeRound()
    }

    /** Fin de manche : note si le match est terminé et affiche le résultat. */
    private fun concludeRound() {
        // Totals follow the current player order, with a missing score counted as 0.
        val totals = players.map { scores[it.id] ?: 0 }
        matchIsOver = matchHasEnded(
            endKind = endKind,
            roundNumber = roundNumber,
            maxRounds = maxRounds,
            scores = totals,
            targetPoints = targetPoints,
        )
        // RESULT is shown whether or not the match ended; matchIsOver tells the UI which follow-up
        // to offer.
        phase = LocalPhase.RESULT
    }

    private fun applyDeltas(deltas: Map<String, Int>) {
        // The map is rebuilt over current players only: scores {a: 3} with deltas {a: 2, b: 1}
        // gives a 5 and b 1, every other player 0, and deltas for unknown ids are dropped.
        scores = players.associate { player ->
            player.id to ((scores[player.id] ?: 0) + (deltas[player.id] ?: 0))
        }
    }

    private fun clearMatchState() {
        // Settings, players, saved modes and the recent-word history survive; only match state and
        // the impostor rotation are cleared.
        currentPlayerIndex = 0
        currentWord = null
        roles = emptyMap()
        ballots.clear()
        eliminated = emptySet()
        duelCandidates = emptySet()
        scores = emptyMap()
        roundNumber = 0
        resultText = ""
        revealed = false
        voteSkipsUsed = 0
        roundDiscussionSeconds = discussionSeconds
        currentGuesserId = null
        guessChoices = emptyList()
        matchIsOver = false
        setupError = null
        // Emptying the rotation means the next allocation treats every player as never having been
        // an impostor.
        previousImpostorRounds.clear()
        persistRotation()
    }

    /** The ballots that name someone: a null ballot is an abstention, which scores as no ballot. */
    private fun castBallots(): Map<String, String> =
        buildMap { ballots.forEach { (voter, target) -> if (target != null) put(voter, target) } }

    private fun firstActiveVoterIndex(): Int {
        // indexOfFirst returns -1 when every player is eliminated; the coercion makes that seat 0.
        return players.indexOfFirst { it.id !in eliminated }.coerceAtLeast(0)
    }

    private fun nextActiveVoterIndex(after: Int): Int? {
        // Null means no later seat is still in play, which vote treats as the last ballot.
        return (after + 1 until players.size).firstOrNull { players[it].id !in eliminated }
    }

    fun hintFor(player: LocalPlayer): String? {
        // Adults and Mr White get no hint; crew children get the word's own hints and impostor
        // children get impostorHints.
        if (player.ageBand == WordAgeBand.ADULT || roles[player.id] == ScoringRole.MR_WHITE) {
            return null
        }
        val word = currentWord ?: return null
        val source = if (roles[player.id] == ScoringRole.IMPOSTOR) {
            impostorHints(word)
        } else {
            word.hints
        }
        if (source.isEmpty()) return null
        val kidsOnly = players.filter { it.ageBand != WordAgeBand.ADULT }
        // Children share the list in turn by their position among non-adult players: with 3
        // children and 2 hints, positions 0, 1, 2 get hints 0, 1, 0.
        val position = kidsOnly.indexOfFirst { it.id == player.id }.coerceAtLeast(0)
        return source[position % source.size]
    }

    // Indices de l'imposteur : jamais le mot secret lui-même.
    private fun impostorHints(word: LocalWord): List<String> {
        val secret = normalizeForComparison(word.word)
        // Because hintFor gives adults no hint, the ADULTS branch only serves child players seated
        // at an adults party.
        val source = if (partyType == WordAudience.ADULTS) {
            exactHints(word.similar, word.theme)
        } else {
            neutralKidHints(word.theme)
        }
        return source.filter { normalizeForComparison(it) != secret }
    }

    private fun exactHints(displayedWord: String, theme: String): List<String> {
        // The key is normalized the same way as the decoy table's keys, so both lookups agree on
        // spelling and case.
        val key = normalizeForComparison(displayedWord)
        val exactEntries = words.filter { normalizeForComparison(it.word) == key }

        // Prefer a copy of the same displayed word in the secret's own theme;
        // else any same-word copy's own hints; else the decoy table; else no hints.
        return exactEntries.firstOrNull { it.theme == theme }?.hints
            ?: exactEntries.firstOrNull()?.hints
            ?: decoyHints[key]
            ?: emptyList()
    }

    private fun normalize() {
        // Called after each player edit and at round start, so the Mr White toggle never stays on
        // for a table that cannot deal it, and the player list is saved.
        if (!eligibleMrWhite) mrWhiteEnabled = false
        savePlayers()
    }

    private fun savePlayers() {
        // Age bands are stored by enum name; loadPlayers maps unknown names back to a default
        // band.
        val stored = players.map { StoredPlayer(it.id, it.name, it.ageBand.name) }
        preferences.edit()
            .putString(PLAYERS_KEY, json.encodeToString(ListSerializer(StoredPlayer.serializer()), stored))
            .apply()
    }

    private fun persistModes() {
        // The whole list is rewritten each time, so deletions and replacements are saved as one
        // value.
        preferences.edit()
            .putString(MODES_KEY, json.encodeToString(ListSerializer(LocalSavedMode.serializer()), savedModes))
            .apply()
    }

    /** Most-recently-drawn word keys, newest last. */
    private fun rememberDrawnWord(key: String) {
        // Removing first moves a repeated key to the newest end instead of storing it twice; the
        // loop then drops the oldest past 60.
        recentlyUsed.remove(key)
        recentlyUsed.addLast(key)
        while (recentlyUsed.size > RECENT_WORDS_LIMIT) recentlyUsed.removeFirst()
        preferences.edit()
            .putString(RECENT_WORDS_KEY, json.encodeToString(ListSerializer(String.serializer()), recentlyUsed.toList()))
            .apply()
    }

    private fun loadRecentWords(): List<String> =
        runCatching {
            // Missing or unreadable data gives an empty history, and takeLast keeps the newest 60
            // entries.
            preferences.getString(RECENT_WORDS_KEY, null)
                ?.let { json.decodeFromString(ListSerializer(String.serializer()), it) }
        }.getOrNull().orEmpty().takeLast(RECENT_WORDS_LIMIT)

    private fun persistRotation() {
        // The full map is rewritten on each call, from startRound after increments and from
        // clearMatchState after clearing.
        preferences.edit()
            .putString(
                ROTATION_KEY,
                json.encodeToString(MapSerializer(String.serializer(), Int.serializer()), previousImpostorRounds),
            )
            .apply()
    }

    private fun loadRotation(): Map<String, Int> =
        runCatching {
            // Missing or corrupt data starts every player at zero impostor rounds.
            preferences.getString(ROTATION_KEY, null)
                ?.let { json.decodeFromString(MapSerializer(String.serializer(), Int.serializer()), it) }
        }.getOrNull() ?: emptyMap()

    private fun loadPlayers(): List<LocalPlayer> {
        val raw = preferences.getString(PLAYERS_KEY, null)
        val stored = runCatching { raw?.let { json.decodeFromString(ListSerializer(StoredPlayer.serializer()), it) } }
            .getOrNull()
        // A stored list with fewer than 3 players, or one that fails to decode, is replaced by
        // four adult players named from their seat.
        if (stored != null && stored.size >= 3) {
            // An unknown stored age band falls back to SIX_TO_NINE.
            return stored.map { LocalPlayer(it.id, it.name, runCatching { WordAgeBand.valueOf(it.ageBand) }.getOrDefault(WordAgeBand.SIX_TO_NINE)) }
        }
        return List(4) { LocalPlayer(name = "Joueur ${it + 1}", ageBand = WordAgeBand.ADULT) }
    }

    private fun loadModes(): List<LocalSavedMode> =
        runCatching {
            // Unreadable saved modes give an empty list instead of failing construction.
            preferences.getString(MODES_KEY, null)
                ?.let { json.decodeFromString(ListSerializer(LocalSavedMode.serializer()), it) }
        }.getOrNull().orEmpty()

    private companion object {
        const val FREE_WORDS_ASSET = "words.json"
        const val PREMIUM_WORDS_ASSET = "premium_words.json"
        const val DECOY_HINTS_ASSET = "decoy_hints.json"
        const val PREFERENCES_NAME = "kibluff-local"
        const val PLAYERS_KEY = "players"
        const val MODES_KEY = "modes"
        const val RECENT_WORDS_KEY = "recent-words"
        const val ROTATION_KEY = "impostor-rounds"
        // Bounds both the in-memory recent history and the list persisted from it.
        const val RECENT_WORDS_LIMIT = 60
        const val MIN_ROUNDS = 1
        const val MAX_ROUNDS = 20
        const val MIN_TARGET_POINTS = 1
        const val MAX_TARGET_POINTS = 100
        const val GUESS_DECOY_COUNT = 3

        // Lower bound for the shortened discussion time after a reprieve.
        const val MINIMUM_DISCUSSION_SECONDS = 20
    }

    /** Table des indices leurres ; un fichier absent ou illisible donne une table vide. */
    private fun loadDecoyHints(): Map<String, List<String>> {
        val hints = runCatching {
            // use closes the reader even when decoding throws; the error then falls back to an
            // empty table.
            assets.open(DECOY_HINTS_ASSET).bufferedReader().use { reader ->
                json.decodeFromString(DecoyHintTable.serializer(), reader.readText()).hints
            }
        }.getOrDefault(emptyMap())
        // Clés normalisées pour la recherche.
        return hints.mapKeys { (term, _) -> normalizeForComparison(term) }
    }

    private fun loadWords(): List<LocalWord> {
        // Free words first, then premium; a missing or unreadable asset contributes nothing.
        return listOf(FREE_WORDS_ASSET, PREMIUM_WORDS_ASSET)
            .flatMap { asset ->
                runCatching {
                    // Free entries come before premium ones, so first-match lookups such as
                    // exactHints prefer a free entry.
                    assets.open(asset).bufferedReader().use { reader ->
                        json.decodeFromString(ListSerializer(LocalWord.serializer()), reader.readText())
                    }
                }.getOrDefault(emptyList())
            }
    }
}

/*
 * Plays local pass-and-play rounds through the UI and checks them against the LocalGameController
 * state behind the screens. It covers dealt roles and cards, hints, clue rounds, reprieves,
 * secret-ballot duels, a guess by an unmasked impostor or Mr White, match end and the podium.
 * Roles are random, so tests use app.game to find who holds which role before tapping names and
 * checking scores. hintShown ties the controller's hint to what the card displays. The last test
 * builds controllers directly on the activity to check that drawn words persist.
 */
package com.peldazo.imposteur.android

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.peldazo.imposteur.rules.ScoringRole.CREW
import com.peldazo.imposteur.rules.ScoringRole.IMPOSTOR
import com.peldazo.imposteur.rules.ScoringRole.MR_WHITE
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.WordAudience
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The very tall screen keeps the whole setup and round screens laid out, so text lookups need no
 * scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h5000dp")
class LocalRoundTest {
    @get:Rule
    val app = kibluffApp()

    /** The hint on [player]'s card, checked against what the card shows. */
    private fun hintShown(player: LocalPlayer): String? = app.game.hintFor(player).also {
        // With a hint, its exact line has to be shown. With none, a substring search for the bare
        // prefix has to find nothing, so no hint line of any kind is on the card.
        assertEquals(it != null, app.shows("Une idée : ${it.orEmpty()}", substring = it == null))
    }

    @Test
    fun adultCardsShowTheWordTheSimilarWordOrMrWhiteAndNoWordFitsAChild() {
        // An adult table that seats a 6–9 player: no word fits, so the start is refused and the
        // game stays in setup.
        app.tap("Jouer en local")
        app.tap("Adultes")
        app.tap("6–9")
        app.tap("Lancer la partie")
        assertTrue(app.shows("Aucun mot ne correspond à cette table", substring = true))
        assertEquals(LocalPhase.SETUP, app.game.phase)
        // Moves that player to 10–13, adds a fifth player and turns on Mr White, which onNode
        // proves is the only toggle on setup.
        app.tap("10–13")
        app.tap("+ Joueur")
        app.onNode(isToggleable()).performClick()
        app.tap("Lancer la partie")
        val word = app.game.currentWord!!
        // The word drawn for an adult table with a 10–13 player is family-level content that is
        // also tagged for adults.
        assertEquals("FAMILY", word.contentLevel)
        assertTrue("ADULTS" in word.partyTypes!!)
        // The impostor's hint has to come from the decoy list for the similar word in the app's
        // asset file.
        val decoys = Json.parseToJsonElement(app.activity.assets.open("decoy_hints.json").reader().readText())
            .jsonObject["hints"]!!.jsonObject[word.similar]!!.jsonArray.map { it.jsonPrimitive.content }
        // Five players with Mr White on deal three crew, one impostor and one Mr White, compared
        // after sorting in enum order.
        assertEquals(listOf(CREW, CREW, CREW, IMPOSTOR, MR_WHITE), app.game.roles.values.sorted())
        app.revealCards { player ->
            val role = app.game.roles[player.id]
            assertTrue(app.shows(mapOf(CREW to word.word, IMPOSTOR to word.similar, MR_WHITE to "MR WHITE")[role]!!))
            val hint = hintShown(player)
            when {
                // Adults and Mr White get no hint; younger crew get one of the word's hints, and
                // younger impostors a decoy.
                player.ageBand == WordAgeBand.ADULT || role == MR_WHITE -> assertEquals(null, hint)
                role == CREW -> assertTrue(hint in word.hints)
                else -> assertTrue(hint in decoys)
            }
        }
        assertEquals(LocalPhase.CLUE, app.game.phase)
    }

    @Test
    fun kidsCardsSayImposteurAndHintsGoRoundTheChildren() {
        app.tap("Jouer en local")
        app.tap("Enfants")
        // Taps the first four "6–9" buttons, one per seat of the default four-player table.
        repeat(4) { app.tap("6–9", index = it) }
        app.tap("Lancer la partie")
        val word = app.game.currentWord!!
        assertEquals("KIDS", word.contentLevel)
        app.revealCards { player ->
            val seat = app.game.players.indexOf(player)
            if (app.game.roles[player.id] == IMPOSTOR) {
                assertTrue(app.shows("IMPOSTEUR"))
                // Kids' impostors see the neutral hints for the word's theme, chosen by seat
                // modulo the list size; for example seat 5 with 3 hints gets index 2.
                assertEquals(neutralKidHints(word.theme).let { it[seat % it.size] }, hintShown(player))
            } else {
                assertTrue(app.shows(word.word))
                // Crew hints cycle over the word's hints by seat in the same way.
                assertEquals(word.hints[seat % word.hints.size], hintShown(player))
            }
        }
    }

    @Test
    fun cluesRunOverTheRoundsAndTheTableReprievesTwiceThenDraws() {
        app.tap("Jouer en local")
        // Sets two clue rounds and a 60-second discussion.
        app.tap("2")
        app.tap("60s")
        app.tap("Lancer la partie")
        app.revealCards()
        assertTrue(app.shows("1 / 2"))
        // With the default four players, five clues finish round 1 and seat 0 of round 2, so the
        // counter reads 2 / 2 and it is players[1]'s turn.
        repeat(5) { app.tap("Terminé") }
        assertTrue(app.shows("2 / 2") && app.shows(app.game.players[1].name))
        repeat(3) { app.tap("Terminé") }
        // Three more clues finish round 2, for 4 × 2 = 8 in all, and the discussion opens at 60
        // seconds.
        assertTrue(app.shows("Discutez ensemble pendant 60 secondes."))
        // Each "everyone bluffs" vote is a reprieve that shortens the discussion, from 60 to 30 to
        // 20 seconds; the third such vote ends the round in a draw.
        listOf(30, 20).forEach { seconds ->
            app.tap("Solliciter le vote")
            app.tap("Tout le monde bluffe")
            assertTrue(app.shows("Discutez ensemble pendant $seconds secondes."))
            assertTrue(app.shows("Personne n’est accusé", substring = true))
        }
        app.tap("Solliciter le vote")
        app.tap("Tout le monde bluffe")
        assertTrue(app.shows("Match nul") && app.shows("Le mot était ${app.game.currentWord!!.word}"))
        app.playToVote("Manche suivante")
        assertEquals(2, app.game.roundNumber)
        val impostor = app.nameOf(IMPOSTOR)
        // Accusing a crew member hands the round to the impostors.
        app.tap(app.nameOf(CREW))
        assertTrue(app.shows("innocent. Les imposteurs gagnent.", substring = true))
        // After the drawn round and this loss, the impostor's total is 3 points.
        assertTrue(app.shows("$impostor — 3 pt"))
    }

    @Test
    fun aSecretBallotTieGoesToADuelAmongTheTied() {
        app.tap("Jouer en local")
        app.tap("Adultes")
        // The adult preset brings the secret ballot, so players vote one at a time.
        app.playToVote()
        assertTrue(app.shows("Vote secret"))
        val a = app.game.players.first { app.game.roles[it.id] == IMPOSTOR }
        // a is the impostor and b, c, d are the other three seats of the default table.
        val (b, c, d) = app.game.players - a
        // Casts the four ballots in turn order. Each voter follows plan, and a missing entry means
        // an abstention.
        fun ballot(plan: Map<LocalPlayer, LocalPlayer?>) = repeat(4) {
            val voter = app.game.currentPlayer!!
            // In the duel only the tied a and b can be chosen, so c's name, or d's when c votes,
            // must not be on the ballot.
            if (app.game.phase == LocalPhase.DUEL) assertFalse(app.shows((listOf(c, d) - voter).first().name))
            app.tap(plan[voter]?.name ?: "Je choisis de ne voter contre personne")
        }
        // a gets votes from b and c, and b from a and d: two each, a tie that opens the duel.
        ballot(mapOf(a to b, b to a, c to a, d to b))
        assertTrue(app.shows("Duel"))
        // a gets two votes against one for b, with d abstaining, so a is eliminated.
        ballot(mapOf(a to b, b to a, c to a, d to null))
        assertTrue(app.shows("${a.name} était imposteur. L’équipe a gagné !"))
        listOf(a to 0, b to 2, c to 2, d to 1).forEach { (p, points) -> assertTrue(app.shows("${p.name} — $points pt")) }
        // A second tap of the last ballot, once the vote has settled, scores nothing more.
        val scores = app.game.scores
        app.game.vote(null)
        assertEquals(scores, app.game.scores)
    }

    @Test
    fun anUnmaskedImpostorOrMrWhiteGuessesTheWordOrPasses() {
        app.tap("Jouer en local")
        app.playToVote()
        val word = app.game.currentWord!!.word
        val impostor = app.nameOf(IMPOSTOR)
        // Accusing the impostor under the default collective vote gives them a chance to guess the
        // word.
        app.tap(impostor)
        assertTrue(app.shows("Trouve le mot pour marquer un point de plus."))
        // The guess offers four different words.
        assertEquals(4, app.game.guessChoices.distinct().size)
        app.tap(word)
        assertTrue(app.shows("$impostor a deviné le mot : +1 pt.", substring = true))
        // The impostor earns 1 point for the guess, and the crew 2 points for the win.
        assertTrue(app.shows("$impostor — 1 pt") && app.shows("${app.nameOf(CREW)} — 2 pt"))
        // Ends the evening back at setup, then adds a fifth player and turns on the Mr White
        // toggle for a new table.
        app.tap("Terminer la soirée")
        app.tap("+ Joueur")
        app.onNode(isToggleable()).performClick()
        app.playToVote()
        val mrWhite = app.nameOf(MR_WHITE)
        app.tap(mrWhite)
        assertTrue(app.shows("Trouve le mot et tu voles la manche."))
        // Mr White passing his chance is eliminated and the round goes on to another vote.
        app.tap("Passer cette chance")
        assertTrue(app.shows("$mrWhite est éliminé. La manche continue."))
        app.tap("Solliciter le vote")
        app.tap(app.nameOf(IMPOSTOR))
        app.tap("Passer cette chance")
        assertTrue(app.shows("L’équipe a gagné", substring = true))
        // In a new round, a Mr White who names the word takes the round.
        app.playToVote("Manche suivante")
        val thief = app.nameOf(MR_WHITE)
        app.tap(thief)
        app.tap(app.game.currentWord!!.word)
        assertTrue(app.shows("$thief était Mr White et a trouvé le mot : il vole la manche !"))
    }

    @Test
    fun theMatchEndsOnItsLastRoundWithAPodiumThenANewMatchOrSetup() {
        app.tap("Jouer en local")
        // Sets a three-round match.
        app.tap("Manches")
        app.tap("3")
        listOf("Lancer la partie", "Manche suivante", "Manche suivante").forEach { start ->
            app.playToVote(start)
            app.tap(app.nameOf(CREW))
        }
        // On the last round no next-round button is offered.
        assertFalse(app.shows("Manche suivante"))
        app.tap("Voir le podium")
        val winner = app.game.players.maxBy { app.game.scores[it.id] ?: 0 }
        assertTrue(app.shows("Partie terminée") && app.shows("1. ${winner.name} — 3 pt"))
        app.tap("Nouvelle partie")
        // A new match resets the round to 1 and clears the scores. It also deals the first round
        // itself, which is why playToVote gets null and taps no start button.
        assertEquals(1 to emptyMap<String, Int>(), app.game.roundNumber to app.game.scores)
        app.playToVote(null)
        app.tap(app.nameOf(CREW))
        app.tap("Terminer la soirée")
        assertEquals(LocalPhase.SETUP, app.game.phase)
    }

    @Test
    fun theCloseControlGoesHomeFromAnyPhase() {
        app.tap("Jouer en local")
        // Closes once from setup, then again from a dealt round.
        app.onNodeWithContentDescription("Quitter la partie locale").performClick()
        app.tap("Jouer en local")
        app.tap("Lancer la partie")
        app.onNodeWithContentDescription("Quitter la partie locale").performClick()
        app.waitForIdle()
        assertTrue(app.shows("Jouer en local"))
    }

    @Test
    fun drawnWordsAreNotDrawnAgainEvenAfterARestart() {
        // Each call builds a fresh controller on the same activity, set to an adult table whose
        // first player is 10–13.
        fun table() = LocalGameController(app.activity).apply {
            partyType = WordAudience.ADULTS
            updatePlayer(players[0].id, ageBand = WordAgeBand.TEN_TO_THIRTEEN)
        }
        // Two controllers draw eight words each. All 16 keys have to differ, so words drawn by the
        // first controller are remembered and skipped by the second.
        val drawn = (1..2).flatMap { table().run { List(8) { startRound(); currentWord!!.key } } }
        assertEquals(16, drawn.toSet().size)
    }
}

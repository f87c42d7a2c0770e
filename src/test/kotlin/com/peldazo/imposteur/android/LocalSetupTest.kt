/*
 * Checks the local-game setup screen: presets and the options they lock, when the Mr White toggle
 * is allowed, end-of-match and vote modes, clue rounds, discussion length, roster edits and saved
 * modes. Results are read from LocalGameController. Persistence is checked by building a second
 * LocalGameController on the same activity and comparing what it loaded. The last test calls the
 * controller directly to check how applyMode clamps stored values and how saveMode caps and
 * replaces named modes.
 */
package com.peldazo.imposteur.android

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.peldazo.imposteur.rules.MatchEndKind
import com.peldazo.imposteur.rules.WordAgeBand
import com.peldazo.imposteur.rules.WordAudience
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h5000dp")
class LocalSetupTest {
    @get:Rule
    val app = kibluffApp()

    @Test
    fun presetsSetTheOptionsAndMrWhiteNeedsAnEligibleTable() {
        app.tap("Jouer en local")
        // onNode proves the Mr White switch is the only toggle on setup; the same node is checked
        // again as the table changes.
        val mrWhite = app.onNode(isToggleable())
        app.tap("Enfants")
        assertTrue(app.shows("2 tour(s) d’indices • 60 secondes"))
        // The kids preset locks the end-of-match choices.
        app.onNodeWithText("Manches").assertIsNotEnabled()
        app.onNodeWithText("Libre").assertIsNotEnabled()
        app.tap("Adultes")
        assertTrue(app.shows("1 tour(s) d’indices • 90 secondes"))
        app.onNodeWithText("Scrutin secret").assertIsNotEnabled()
        // Mr White stays disabled at the default four players.
        mrWhite.assertIsNotEnabled()
        app.tap("+ Joueur")
        app.tap("+ Joueur")
        // Six players without Mr White get two impostors; turning Mr White on takes one of those
        // seats.
        assertTrue(app.shows("2 imposteur(s) pour 6 joueurs"))
        mrWhite.assertIsEnabled().performClick().assertIsOn()
        assertTrue(app.shows("1 imposteur(s) pour 6 joueurs"))
        app.tap("Enfants")
        // Switching to kids turns Mr White off and disables it.
        mrWhite.assertIsOff().assertIsNotEnabled()
        app.tap("Famille")
        // Family allows it again at six players; going back down to four turns it off and disables
        // it.
        mrWhite.performClick().assertIsOn()
        app.tap("Supprimer")
        app.tap("Supprimer")
        mrWhite.assertIsOff().assertIsNotEnabled()
    }

    @Test
    fun endOfMatchVoteModeClueRoundsAndDiscussion() {
        app.tap("Jouer en local")
        app.tap("Manches")
        app.tap("8")
        // Picking a round count selects the rounds end with that count.
        assertEquals(MatchEndKind.ROUNDS to 8, app.game.endKind to app.game.maxRounds)
        app.tap("Points")
        app.tap("20 pts")
        // Picking a point target selects the points end with that target.
        assertEquals(MatchEndKind.POINTS to 20, app.game.endKind to app.game.targetPoints)
        app.tap("Libre")
        assertTrue(app.shows("On enchaîne les manches sans vainqueur désigné."))
        app.tap("Scrutin secret")
        assertEquals(LocalVoteMode.SECRET_BALLOT, app.game.voteMode)
        app.tap("3")
        app.tap("120s")
        assertTrue(app.shows("3 tour(s) d’indices • 120 secondes"))
    }

    @Test
    fun rosterEditsAreKeptAcrossARestart() {
        app.tap("Jouer en local")
        // The four default players plus nine taps would make 13, so the last tap meets the
        // 12-player cap and the button turns disabled.
        repeat(9) { app.tap("+ Joueur") }
        assertEquals(12, app.game.players.size)
        app.onNodeWithText("+ Joueur").assertIsNotEnabled()
        // Ten removals from the end stop at three players, the minimum, after which removal is
        // disabled.
        repeat(10) { app.onAllNodesWithText("Supprimer").onLast().performClick() }
        app.onAllNodesWithText("Supprimer").onLast().assertIsNotEnabled()
        app.onNodeWithText("Joueur 2").performTextReplacement("Zoé")
        // Index 1 is the second seat's age button.
        app.tap("6–9", index = 1)
        val roster = app.game.players
        assertEquals(listOf("Joueur 1", "Zoé", "Joueur 3"), roster.map { it.name })
        assertEquals(WordAgeBand.SIX_TO_NINE, roster[1].ageBand)
        // A new controller on the same activity loads the same roster, so the edits were saved.
        assertEquals(roster, LocalGameController(app.activity).players)
    }

    @Test
    fun aSavedModeIsAppliedAndDeletedAndBothOutliveARestart() {
        app.tap("Jouer en local")
        app.tap("Adultes")
        // Sets eight rounds, two clue rounds and a 30-second discussion before saving them as a
        // mode.
        app.tap("8")
        app.tap("2")
        app.tap("30s")
        app.onNodeWithText("Nom du mode").performTextInput("Apéro")
        app.tap("Enregistrer ce mode")
        // Once the mode is saved, the save button is disabled.
        app.onNodeWithText("Enregistrer ce mode").assertIsNotEnabled()
        app.tap("Enfants")
        // Applying the saved mode after the kids preset restores its clue rounds, discussion
        // length and round count.
        app.tap("Apéro")
        assertTrue(app.shows("2 tour(s) d’indices • 30 secondes"))
        app.onNodeWithText("Adultes").assertIsNotEnabled()
        app.onNodeWithText("Scrutin secret").assertIsNotEnabled()
        assertEquals(8, app.game.maxRounds)
        // The saved mode is stored, not just shown.
        assertEquals(listOf("Apéro"), LocalGameController(app.activity).savedModes.map { it.name })
        app.onNodeWithContentDescription("Supprimer le mode Apéro").performClick()
        app.waitForIdle()
        assertFalse(app.shows("Apéro"))
        // Deleting the mode also removes it from storage.
        assertEquals(emptyList<LocalSavedMode>(), LocalGameController(app.activity).savedModes)
    }

    @Test
    fun storedModesAreClampedToTheTableAndNamesReplaceRegardlessOfCase() {
        val game = app.game
        // A fifth player is added so the Mr White rule depends only on the party type.
        game.addPlayer()
        // Out-of-range values are clamped: 9 clue rounds become 3, 5 seconds become 30, 99 rounds
        // become 20 and 0 points become 1. FREE becomes ROUNDS for kids, an unknown vote mode
        // falls back to collective, and Mr White stays off at a kids table.
        game.applyMode(LocalSavedMode("x", "KIDS", true, clueRounds = 9, discussionSeconds = 5,
            endKind = "FREE", maxRounds = 99, targetPoints = 0, voteMode = "?"))
        assertEquals(WordAudience.KIDS, game.partyType)
        assertEquals(3 to 30, game.clueRounds to game.discussionSeconds)
        assertEquals(MatchEndKind.ROUNDS, game.endKind)
        assertEquals(20 to 1, game.maxRounds to game.targetPoints)
        assertEquals(LocalVoteMode.COLLECTIVE to false, game.voteMode to game.mrWhiteEnabled)
        // An unknown party type falls back to family, where Mr White may stay on with five
        // players; 0 clue rounds become 1 and 999 seconds become 180.
        game.applyMode(LocalSavedMode("y", "?", true, 0, 999))
        assertEquals(WordAudience.FAMILY to true, game.partyType to game.mrWhiteEnabled)
        assertEquals(1 to 180, game.clueRounds to game.discussionSeconds)
        (1..13).forEach { game.saveMode("Mode $it") }
        // A name that matches after trimming and ignoring case replaces the old mode and takes the
        // new trimmed spelling.
        game.saveMode("  mode 13  ")
        assertEquals((2..12).map { "Mode $it" } + "mode 13", game.savedModes.map { it.name })
        // A blank name saves nothing.
        game.saveMode("   ")
        assertEquals(12, game.savedModes.size)
    }
}

package com.peldazo.imposteur.android

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.peldazo.imposteur.rules.ScoringRole

/** Test driver for the local game: MainActivity under the compose rule, taps by visible text. */

/** The controller that the activity's KibluffViewModel hands to the screens. */
internal val App.game: LocalGameController
    get() = viewModel.localGame

internal fun App.tap(text: String, index: Int = 0) {
    onAllNodesWithText(text)[index].performClick()
    waitForIdle()
}

internal fun App.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Passes the phone round the table, each player opening and closing their card. */
internal fun App.revealCards(onCard: (LocalPlayer) -> Unit = {}) {
    game.players.forEach { player ->
        tap("Je suis ${player.name}")
        onCard(player)
        tap("Touche toute la carte quand tu as mémorisé.")
    }
}

/** Deals a round with [start] (none: one is dealt), reveals every card and gives every clue. */
internal fun App.playToVote(start: String? = "Lancer la partie") {
    start?.let { tap(it) }
    revealCards()
    repeat(game.players.size * game.clueRounds) { tap("Terminé") }
    tap("Solliciter le vote")
}

/** The first seated player dealt [role] this round. */
internal fun App.nameOf(role: ScoringRole): String =
    game.players.first { game.roles[it.id] == role }.name

package com.peldazo.imposteur.android

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.peldazo.imposteur.rules.ScoringRole

/**
 * Test driver for the local game: MainActivity under the compose rule, taps by visible text. The
 * test classes ask for a 5000dp-tall screen, so the whole setup list is composed at once.
 */
internal typealias App = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The compose rule over MainActivity. AndroidViewModelFactory keeps the first Application it saw in
 * a static, and Robolectric makes a new one each test: cleared here, or a later test's view model
 * would keep its controller on an earlier test's preferences.
 */
internal fun localGameApp(): App {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    return createAndroidComposeRule<MainActivity>()
}

/** The controller that the activity's KibluffViewModel hands to the screens. */
internal val App.game: LocalGameController
    get() = ViewModelProvider(activity as ComponentActivity)[KibluffViewModel::class.java].localGame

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

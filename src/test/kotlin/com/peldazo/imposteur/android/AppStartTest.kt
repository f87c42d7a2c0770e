/*
 * Checks that launching the main activity under Robolectric shows the home screen, with its title
 * and the local-game entry, without any server.
 */
package com.peldazo.imposteur.android

import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = kibluffApp()

    @Test
    fun mainActivityShowsTheHomeScreen() {
        compose.onNodeWithText("Kibluff").assertExists()
        compose.onNodeWithText("Jouer en local").assertExists()
    }
}

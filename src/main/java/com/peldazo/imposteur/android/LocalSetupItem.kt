/*
 * Renders one setup row by finding the player at the given index and handing it, along with the
 * controller, to LocalPlayerEditor.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LocalSetupItem(
    private val items: List<LocalPlayer>,
    private val game: LocalGameController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index falls outside items.
        val player = items[index]
        LocalPlayerEditor(player, game)
    }
}

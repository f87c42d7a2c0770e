/*
 * Holds the fixed French labels for the local game screens as top-level composable lambdas. Each
 * lambda is stored once in a val and captures nothing, so every call site reuses the same instance
 * across recompositions instead of creating a new one. The RowScope receiver matches the content
 * slot of Material 3 buttons, so most of these are passed in as button content.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The label is a single multiplication sign enlarged to 30 sp. Without the semantics block, a
 * screen reader would have no meaningful name for this quit control.
 */
internal val quitButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                    text = "×", fontSize = 30.sp, modifier =
                            Modifier.semantics {
                                this.contentDescription = "Quitter la partie locale"
                            },
            )
        }
internal val customModeNameLabel: @Composable () -> Unit = {
            Text(text = "Nom du mode personnalisé")
        }
internal val saveSettingsButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Enregistrer ces réglages")
        }

/**
 * The LazyItemScope receiver means this is emitted as an item of a lazy list, where it heads the
 * player entries.
 */
internal val playersHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                    text = "Joueurs", fontSize = 22.sp, fontWeight = FontWeight.Black
            )
        }

internal val addPlayerButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Ajouter")
        }

internal val dealRolesButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Distribuer les rôles")
        }

/**
 * The remove and pass actions both use the Tangerine color, which sets them apart from the labels
 * in the default color.
 */
internal val removeButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Retirer", color = Tangerine)
        }

internal val clueGivenButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Indice donné")
        }

internal val startVoteButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Lancer le vote")
        }

internal val passButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Je passe", color = Tangerine)
        }

internal val replaySameTableButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Rejouer avec la même table")
        }

internal val editTableButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Modifier la table")
        }

internal val nobodyButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Personne")
        }

/**
 * This has the same text as nobodyButtonContent but is a separate value, so editing one label
 * leaves the other unchanged.
 */
internal val secondNobodyButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Personne")
        }

internal val showPodiumButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Voir le podium")
        }

internal val nextRoundButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Manche suivante")
        }

/**
 * This mirrors editTableButtonContent in the same way.
 */
internal val secondEditTableButtonContent: @Composable RowScope.() -> Unit = {
            Text(text = "Modifier la table")
        }

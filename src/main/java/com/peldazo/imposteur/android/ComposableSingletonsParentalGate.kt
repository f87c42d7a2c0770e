/*
 * Each composable here emits one fixed French Text label and takes no parameters or state.
 */
package com.peldazo.imposteur.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ShopAdultsNotice() {
    Text("La boutique se gère entre adultes")
}

@Composable
fun RowScope.AdultConfirmLabel() {
    Text("Je suis un adulte")
}

@Composable
fun RowScope.CancelLabel() {
    Text("Annuler")
}

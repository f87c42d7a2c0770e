/*
 * Adds the shop card to the home list. While the parental gate is locked, the card shows an adults
 * notice and a button that opens the gate dialog. Once the gate is unlocked, it lists the products
 * bought with coins, the balance and, when the account has credentials, coin packs bought through
 * Play billing. The gate's unlocked state drives both the card content and an effect that locks
 * the gate again when its remaining time runs out.
 */
package com.peldazo.imposteur.android

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.peldazo.imposteur.android.ComposableSingletonsMainActivity as Texts
import kotlinx.coroutines.delay

/**
 * The shop of the home screen, behind the parental gate: the store's products for coins, the
 * account's coins and what it owns, and the coin packs of Google Play.
 */
internal fun LazyListScope.shopItems(account: AccountController, billing: PlayBillingStore, parentalGate: ParentalGate) {
    item {
        // Saved, so the gate dialog stays open across recreation.
        var gateShown by rememberSaveable { mutableStateOf(false) }
        val unlocked = parentalGate.isUnlocked
        // The unlock lasts the gate's validity, counted from unlock() however often this card left
        // the screen, then the shop locks again.
        LaunchedEffect(unlocked) {
            if (unlocked) {
                // If the gate locks before the delay ends, unlocked changes, this effect is
                // cancelled and lock is not called twice. A remainingMillis of zero locks at once.
                delay(parentalGate.remainingMillis)
                parentalGate.lock()
            }
        }
        KibluffCard(ParentalGateAccent) {
            SectionTitle("Boutique")
            if (!unlocked) {
                ShopAdultsNotice()
                Button(onClick = { gateShown = true }, modifier = Modifier.fillMaxWidth()) { AdultConfirmLabel() }
            } else {
                ShopContents(account, billing)
                TextButton(onClick = parentalGate::lock) { CancelLabel() }
            }
        }
        if (gateShown) {
            // The gate unlocks before the dialog closes; the new unlocked value then restarts the
            // timer effect above.
            ParentalGateDialog(onUnlock = { parentalGate.unlock(); gateShown = false }, onDismiss = { gateShown = false })
        }
    }
}

@Composable
private fun ShopContents(account: AccountController, billing: PlayBillingStore) {
    // The cast requires an Activity context, because launching a purchase needs the Activity.
    val activity = LocalContext.current as Activity
    // Credentials exist only when both the token and the account id are present; otherwise they
    // are null and the coin packs are hidden.
    val credentials = account.token?.let { token -> account.session?.account?.id?.let { StoreCredentials(token, it) } }
    Text(billing.status, color = Cyan)
    // The balance line shows only once a balance is known.
    billing.coinBalance?.let { Text("Solde : $it jetons", fontWeight = FontWeight.Bold) }
    billing.catalog.products.forEach { product ->
        val owned = billing.entitlements.any { it.active && it.productId == product.productId }
        Text(product.title, fontWeight = FontWeight.Bold)
        Text(product.summary, color = Muted)
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text(if (owned) "Débloqué" else "${product.coinPrice} jetons")
            if (!owned) TextButton(onClick = { billing.redeem(product.productId) }, enabled = !billing.working, content = Texts.unblockButtonContent)
        }
    }
    if (credentials != null) {
        billing.catalog.coinPackages.forEach { pack ->
            val price = billing.products.firstOrNull { it.productId == pack.productId }?.oneTimePurchaseOfferDetails?.formattedPrice
            OutlinedButton(onClick = { billing.launch(activity, pack.productId, credentials) }, modifier = Modifier.fillMaxWidth()) {
                Text("Acheter ${pack.coins} jetons" + (price?.let { " · $it" } ?: ""))
            }
        }
    }
    // The refresh button appears only while billing reports that a retry is possible.
    if (billing.canRetry) TextButton(onClick = remember(billing) { ReconnectFunction(billing) }, content = Texts.refreshGooglePlayButtonContent)
}

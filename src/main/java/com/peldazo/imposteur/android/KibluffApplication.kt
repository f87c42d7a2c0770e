package com.peldazo.imposteur.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Root of the app: the banner of the controllers over the home screen, or the local game while
 * one is open.
 */
@Composable
internal fun KibluffApplication(
    account: AccountController,
    room: RoomController,
    localGame: LocalGameController,
    billing: PlayBillingStore,
    parentalGate: ParentalGate,
    revocations: ContentRevocationStore,
    deepLinkCode: String?,
) {
    var playingLocal by rememberSaveable { mutableStateOf(false) }
    // Controller state is written on the main thread, as the controllers' own scopes do.
    val scope = rememberCoroutineScope { Dispatchers.Main.immediate }
    LaunchedEffect(account) { withContext(Dispatchers.Main.immediate) { account.refreshAuthCapabilities() } }
    // Each sign-in, or a session restored at launch once its first refresh check is done, loads the
    // account's data.
    val signedInAccountId = account.session?.account?.id
    val restoringSession = account.restoringSession
    LaunchedEffect(signedInAccountId, restoringSession) {
        if (signedInAccountId != null && !restoringSession) withContext(Dispatchers.Main.immediate) { refreshAccountData(account) }
    }
    // The store acts for the signed-in account, with its current access token.
    val accessToken = account.token
    LaunchedEffect(signedInAccountId, accessToken) {
        if (signedInAccountId != null && accessToken != null) billing.attachAccount(StoreCredentials(accessToken, signedInAccountId))
    }
    // What the account owns and what the signed list revokes decide the local game's words.
    LaunchedEffect(billing.entitlements) {
        localGame.unlockedProductIds = billing.entitlements.filter { it.active }.mapTo(mutableSetOf()) { it.productId }
    }
    LaunchedEffect(revocations.revokedKeys) { localGame.revokedWordKeys = revocations.revokedKeys }
    // The room's banner is shown first: it concerns the table being played.
    val banner = room.banner ?: account.banner
    LaunchedEffect(banner) { clearBannerAfterDelay(banner, room, account) }
    // A room code from a deep link fills the join field.
    val joinCode = rememberSaveable { mutableStateOf("") }
    LaunchedEffect(deepLinkCode) { deepLinkCode?.let { joinCode.value = it } }
    // Leaving a table refreshes what the match changed in the account.
    val inRoom = room.access != null
    var wasInRoom by remember { mutableStateOf(false) }
    LaunchedEffect(inRoom) {
        if (wasInRoom && !inRoom) withContext(Dispatchers.Main.immediate) { refreshAccountData(account) }
        wasInRoom = inRoom
    }
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        banner?.let { BannerStrip(it) }
        if (inRoom) {
            RoomScreen(account, room, scope)
        } else if (playingLocal) {
            LocalGame(localGame) { playingLocal = false }
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                item { Text("Kibluff", fontSize = 36.sp, fontWeight = FontWeight.Black) }
                if (account.restoringSession) item(content = ComposableSingletonsMainActivity.restoringSessionItem)
                accountItems(account, scope)
                roomLobbyItems(account, room, joinCode)
                item {
                    KibluffCard(ElectricViolet) {
                        SectionTitle("Partie locale")
                        Text("Un téléphone qui passe de main en main, aucun compte nécessaire.", color = Muted)
                        Button(
                            onClick = { playingLocal = true },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = ElectricViolet),
                        ) { Text("Jouer en local") }
                    }
                }
                shopItems(account, billing, parentalGate)
            }
        }
    }
}

@Composable
private fun BannerStrip(banner: Banner) {
    Text(
        banner.text,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (banner is Banner.Success) BannerSuccess else BannerFailure)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = Ink,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun SectionTitle(text: String) {
    Text(text, fontSize = 22.sp, fontWeight = FontWeight.Black)
}

/** A violet card outlined in [accent]. */
@Composable
fun KibluffCard(accent: Color, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = CardViolet, contentColor = Ink),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.6f)),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

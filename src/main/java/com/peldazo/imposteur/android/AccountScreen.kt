/*
 * Builds the account section of the home list and the cards behind it. accountItems picks either
 * the sign-in card or the signed-in cards from the controller's session, and every card reads the
 * AccountController's fields during composition. Typed input lives in rememberSaveable holders
 * inside each card. Buttons launch suspend actions on the caller's CoroutineScope and pass those
 * holders to them. refreshAccountData runs all account fetches in parallel and reports a failure
 * only when none of them succeeds.
 */
package com.peldazo.imposteur.android

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.peldazo.imposteur.account.FamilyAgeBand
import com.peldazo.imposteur.android.ComposableSingletonsMainActivity as Texts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** The account part of the home screen: sign-in while signed out, the account's cards once in. */
internal fun LazyListScope.accountItems(account: AccountController, scope: CoroutineScope) {
    // The session decides the whole branch: null means signed out, and every card added after the
    // check below can take the session as non-null.
    val session = account.session
    if (session == null) {
        // While a stored session is still being restored, this adds nothing, so the sign-in form
        // is not shown; the home screen adds its own restoring item in that case.
        if (!account.restoringSession) item { SignInCard(account, scope) }
        return
    }
    // The cards are added in this fixed order, each as a separate lazy item.
    item { AccountCard(account, session, scope) }
    item { FamilyProfilesCard(account, scope) }
    item { FriendsCard(account, scope) }
    item { ProgressCard(account) }
    item { MessagesCard(account, scope) }
    // Copied to a local so the null check smart-casts; the card appears when there is an active
    // sanction to contest or a past appeal to show, and is skipped otherwise.
    val sanctions = account.sanctions
    if (sanctions != null && (sanctions.hasActiveSanction || sanctions.appeals.isNotEmpty())) {
        item { AppealsCard(account, scope) }
    }
}

/** Runs every fetch and refresh of the account's data at once; a banner only when all fail. */
internal suspend fun refreshAccountData(account: AccountController) {
    // Without a token the calls cannot be authenticated, so the refresh does nothing and sets no
    // banner.
    val token = account.token ?: return
    // coroutineScope returns only after all twelve children finish, and awaitAll keeps their
    // outcomes in the listed order; if a child throws instead of returning, the scope cancels the
    // others and rethrows.
    val outcomes = coroutineScope {
        listOf(
            async { fetchProfiles(account, token) },
            async { fetchProgression(account, token) },
            async { fetchChallenges(account, token) },
            async { fetchFriends(account, token) },
            async { account.refreshReputation(token) },
            async { account.refreshHistory(token) },
            async { account.refreshObjectives(token) },
            async { account.refreshPassport(token) },
            async { account.refreshNotifications(token) },
            async { fetchSystemMessages(account, token) },
            async { fetchAppeals(account, token) },
            async { fetchFamilyLeaderboard(account, token) },
        ).awaitAll()
    }
    // Partial failure is silent: with 11 failures and 1 success no banner is set, and fail is
    // called only when all 12 outcomes fail.
    if (outcomes.none { it.isSuccess }) account.fail("Les données du compte ne sont pas disponibles.")
}

@Composable
private fun SignInCard(account: AccountController, scope: CoroutineScope) {
    // The cast requires the composition to be hosted by an Activity, which Google sign-in is
    // given; any other context throws ClassCastException here.
    val activity = LocalContext.current as Activity
    // All form state is saveable, so typed text and the current mode survive a configuration
    // change, and fields keep their values when the card switches between modes.
    val createEmailAccount = rememberSaveable { mutableStateOf(false) }
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val displayName = rememberSaveable { mutableStateOf("") }
    val verificationCode = rememberSaveable { mutableStateOf("") }
    val passwordResetMode = rememberSaveable { mutableStateOf(false) }
    val passwordResetRequested = rememberSaveable { mutableStateOf(false) }
    val passwordResetCode = rememberSaveable { mutableStateOf("") }
    val newPassword = rememberSaveable { mutableStateOf("") }
    KibluffCard(Cyan) {
        SectionTitle("Jouer en ligne")
        Text("Un compte adulte ouvre les salons en ligne, les amis et la boutique.", color = Muted)
        Button(
            onClick = { account.signInWithGoogle(activity) },
            enabled = !account.working,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Cyan, contentColor = Night),
        ) { Text("Se connecter avec Google") }
        // The e-mail part appears only once capabilities are loaded and report e-mail auth as
        // enabled; null capabilities count as disabled, which leaves just the Google button.
        if (account.authCapabilities?.emailAuthenticationEnabled != true) return@KibluffCard
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = Texts.emailLabel, singleLine = true)
        // Branch order sets precedence: password-reset mode wins over a pending e-mail challenge,
        // which wins over the sign-in or registration form.
        when {
            passwordResetMode.value -> {
                // Reset takes two steps: first request a code for the e-mail, then, once
                // passwordResetRequested is true, enter that code with the new password; both
                // flags are passed to the actions that move between the steps.
                if (passwordResetRequested.value) {
                    OutlinedTextField(passwordResetCode.value, { passwordResetCode.value = it }, Modifier.fillMaxWidth(), label = Texts.passwordResetCodeLabel, singleLine = true)
                    OutlinedTextField(
                        newPassword.value, { newPassword.value = it }, Modifier.fillMaxWidth(),
                        label = Texts.newPasswordLabel, singleLine = true, visualTransformation = PasswordVisualTransformation(),
                    )
                    Button(
                        onClick = { scope.launch { resetPasswordAction(account, email, passwordResetCode, newPassword, passwordResetMode, passwordResetRequested) } },
                        enabled = !account.working,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Changer le mot de passe") }
                } else {
                    Button(
                        onClick = { scope.launch { requestPasswordResetAction(account, email, passwordResetRequested) } },
                        enabled = !account.working,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Recevoir un code") }
                }
                // Leaving reset clears both flags, so the next reset starts again at the
                // code-request step.
                TextButton(onClick = { passwordResetMode.value = false; passwordResetRequested.value = false }, content = Texts.backToSignInButtonContent)
            }
            // The verification form shows while the controller holds an e-mail challenge id,
            // unless reset mode is on.
            account.emailChallengeId != null -> {
                OutlinedTextField(verificationCode.value, { verificationCode.value = it }, Modifier.fillMaxWidth(), label = Texts.verificationCodeLabel, singleLine = true)
                Button(
                    onClick = { scope.launch { verifyEmailAction(account, email, verificationCode) } },
                    enabled = !account.working,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Valider mon adresse") }
                // The e-mail holder itself is passed, so the action sees whatever the field
                // contains when it runs.
                TextButton(onClick = { scope.launch { resendEmailVerificationAction(account, email) } }, content = Texts.resendCodeButtonContent)
            }
            else -> {
                OutlinedTextField(
                    password.value, { password.value = it }, Modifier.fillMaxWidth(),
                    label = Texts.passwordLabel, singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                // The name field appears only when registering; the button label and the submit
                // action follow the same createEmailAccount flag.
                if (createEmailAccount.value) {
                    OutlinedTextField(displayName.value, { displayName.value = it }, Modifier.fillMaxWidth(), label = Texts.registrationNameLabel, singleLine = true)
                }
                Button(
                    onClick = { scope.launch { submitEmailAuthAction(account, createEmailAccount, email, password, displayName) } },
                    enabled = !account.working,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (createEmailAccount.value) "Créer mon compte" else "Se connecter par e-mail") }
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    // Switching between sign-in and registration keeps every typed value.
                    TextButton(onClick = { createEmailAccount.value = !createEmailAccount.value }) {
                        Text(if (createEmailAccount.value) "J’ai déjà un compte" else "Créer un compte")
                    }
                    TextButton(onClick = { passwordResetMode.value = true }, content = Texts.forgotPasswordButtonContent)
                }
            }
        }
    }
}

@Composable
private fun AccountCard(account: AccountController, session: SecureSessionStore.StoredSession, scope: CoroutineScope) {
    // Keyed on the stored display name: when that name changes, as after a save, the field
    // restarts from the new value and any unsaved edit is dropped; while the name stays the same,
    // the edit survives recomposition and rotation.
    val displayNameEdit = rememberSaveable(session.account.displayName) { mutableStateOf(session.account.displayName) }
    // Saveable, so an open deletion dialog is still open after a configuration change.
    var confirmDeletion by rememberSaveable { mutableStateOf(false) }
    // Remembered per controller, so the same callback object reaches onClick on each recomposition
    // and is rebuilt only when the controller instance changes.
    val signOut = remember(account) { SignOutFunction(account) }
    KibluffCard(Cyan) {
        SectionTitle(session.account.displayName)
        Text("@${session.account.publicUsername}", color = Muted)
        OutlinedTextField(displayNameEdit.value, { displayNameEdit.value = it }, Modifier.fillMaxWidth(), label = Texts.displayNameLabel, singleLine = true)
        Button(
            onClick = { scope.launch { updateDisplayNameAction(account, displayNameEdit) } },
            enabled = !account.working,
            modifier = Modifier.fillMaxWidth(),
            content = Texts.saveProfileButtonContent,
        )
        // There is no row while preferences are null; once they are loaded, the whole row is the
        // toggle target and receives the negation of preferences.enabled.
        account.notifications?.let { preferences ->
            Row(
                Modifier.toggleable(preferences.enabled) { enabled -> scope.launch { setNotificationsAction(account, enabled) } },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Rappels de jeu", modifier = Modifier.weight(1f))
                // With a null onCheckedChange the switch takes no clicks of its own, so the row's
                // toggleable handles them; the switch moves only when the controller's preferences
                // change, because no local state flips it.
                Switch(checked = preferences.enabled, onCheckedChange = null)
            }
        }
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            // Follows refreshAccountData's rule: a banner appears only if every fetch fails.
            TextButton(onClick = { scope.launch { refreshAccountData(account) } }) { Text("Actualiser") }
            TextButton(onClick = signOut) { Text("Se déconnecter") }
        }
        // Deletion takes two steps: this button only opens the dialog below, and it is disabled
        // while the controller is working.
        TextButton(onClick = { confirmDeletion = true }, enabled = !account.working, content = Texts.deleteAccountButtonContent)
    }
    if (confirmDeletion) {
        // The dialog is drawn outside the card; confirming closes it before calling deleteAccount,
        // and dismissing or cancelling only closes it.
        AlertDialog(
            onDismissRequest = { confirmDeletion = false },
            confirmButton = { TextButton(onClick = { confirmDeletion = false; account.deleteAccount() }, content = Texts.deleteForeverButtonContent) },
            dismissButton = { TextButton(onClick = { confirmDeletion = false }, content = Texts.cancelDeletionButtonContent) },
            title = Texts.deleteAccountTitle,
            text = Texts.deleteAccountText,
        )
    }
}

/**
 * The when covers the enum without an else, so a new age band fails to compile until it gets a
 * label.
 */
private fun FamilyAgeBand.label(): String = when (this) {
    FamilyAgeBand.SIX_TO_NINE -> "6–9 ans"
    FamilyAgeBand.TEN_TO_THIRTEEN -> "10–13 ans"
    FamilyAgeBand.FOURTEEN_TO_SEVENTEEN -> "14–17 ans"
}

/** A round dot of a profile's colour; [colorHex] is RRGGBB. */
@Composable
internal fun ColorDot(colorHex: String) {
    // Parsed as base 16; ORing in 0xFF000000 makes the colour opaque, so "2BD9E8" becomes
    // 0xFF2BD9E8. Text that is not hex gives null and falls back to Muted.
    val color = colorHex.toLongOrNull(16)?.let { Color(0xFF000000 or it) } ?: Muted
    Box(Modifier.size(18.dp).background(color, CircleShape))
}

@Composable
private fun FamilyProfilesCard(account: AccountController, scope: CoroutineScope) {
    val profileName = rememberSaveable { mutableStateOf("") }
    // Defaults for a new profile; the colour default equals the first palette entry below, so that
    // button starts disabled as the selected one.
    val profileAgeBand = rememberSaveable { mutableStateOf(FamilyAgeBand.SIX_TO_NINE) }
    val profileColor = rememberSaveable { mutableStateOf("2BD9E8") }
    KibluffCard(Tangerine) {
        SectionTitle("Profils familiaux")
        // One row for each existing profile, each with its own delete action.
        account.profiles.forEach { profile ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ColorDot(profile.colorHex)
                Text("${profile.name} · ${profile.ageBand.label()}", modifier = Modifier.weight(1f))
                TextButton(onClick = { scope.launch { deleteProfileAction(account, profile) } }, content = Texts.deleteProfileButtonContent)
            }
        }
        OutlinedTextField(profileName.value, { profileName.value = it }, Modifier.fillMaxWidth(), label = Texts.profileNameLabel, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chosen band is shown only by its text colour: Cyan when selected, Muted
            // otherwise.
            FamilyAgeBand.entries.forEach { band ->
                TextButton(onClick = { profileAgeBand.value = band }) {
                    Text(band.label(), color = if (profileAgeBand.value == band) Cyan else Muted)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The selected colour is marked by disabling its button, so tapping it again does
            // nothing.
            listOf("2BD9E8", "FF7A45", "7767FF", "42D6A4").forEach { hex ->
                OutlinedButton(onClick = { profileColor.value = hex }, enabled = profileColor.value != hex) { ColorDot(hex) }
            }
        }
        // A blank or whitespace-only name keeps the add button disabled, as does any operation in
        // progress.
        Button(
            onClick = { scope.launch { saveProfileAction(account, profileName, profileAgeBand, profileColor) } },
            enabled = !account.working && profileName.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Ajouter ce profil") }
    }
}

@Composable
private fun FriendsCard(account: AccountController, scope: CoroutineScope) {
    val friendUsername = rememberSaveable { mutableStateOf("") }
    // Null until the friend lists are loaded; until then every list section below is skipped and
    // only the invitation form shows.
    val lists = account.friendLists
    KibluffCard(ElectricViolet) {
        SectionTitle("Amis")
        OutlinedTextField(friendUsername.value, { friendUsername.value = it }, Modifier.fillMaxWidth(), label = Texts.friendUsernameLabel, singleLine = true)
        Button(
            onClick = { scope.launch { addFriendAction(account, friendUsername) } },
            enabled = !account.working && friendUsername.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            content = Texts.sendInvitationButtonContent,
        )
        // Sections render in this order: incoming invitations with accept, outgoing ones as plain
        // text, friends with remove and block, then blocked people with unblock.
        lists?.incoming?.forEach { person ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${person.displayName} t’invite", modifier = Modifier.weight(1f))
                TextButton(onClick = { scope.launch { acceptFriendAction(account, person) } }, content = Texts.acceptButtonContent)
            }
        }
        lists?.outgoing?.forEach { person -> Text("Invitation envoyée à @${person.publicUsername}", color = Muted) }
        lists?.friends?.forEach { friend ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(friend.displayName, modifier = Modifier.weight(1f))
                TextButton(onClick = { scope.launch { removeFriendAction(account, friend) } }, content = Texts.removeFriendButtonContent)
                TextButton(onClick = { scope.launch { blockFriendAction(account, friend) } }, content = Texts.blockButtonContent)
            }
        }
        lists?.blocked?.forEach { person ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("@${person.publicUsername} (bloqué)", color = Muted, modifier = Modifier.weight(1f))
                TextButton(onClick = { scope.launch { unblockFriendAction(account, person) } }, content = Texts.unblockButtonContent)
            }
        }
    }
}

@Composable
private fun ProgressCard(account: AccountController) {
    KibluffCard(Cyan) {
        SectionTitle("Progression")
        // Each line appears only when its own data is non-null, so a partial refresh still shows
        // whatever arrived.
        account.progression?.let { Text("Niveau ${it.level} · ${it.xpIntoLevel} / ${it.xpForNextLevel} XP") }
        account.passport?.let { Text("${it.gamesPlayed} parties, ${it.gamesWon} victoires, ${it.uniqueGroups} tables différentes", color = Muted) }
        account.reputation?.let { reputation ->
            Text("Réputation : ${reputation.tier.name.lowercase()} (+${reputation.positiveVotes} / −${reputation.negativeVotes})", color = Muted)
            reputation.seasonTitle?.let { Text("Saison : $it, rang ${reputation.seasonRank}", color = Cyan) }
        }
        account.challenges?.challenges?.forEach { Text("Défi de la semaine ${it.code} : ${it.progress} / ${it.target}", color = Muted) }
        account.objectives?.primary?.let { Text("Objectif ${it.code} : ${it.progress} / ${it.target}", color = Muted) }
        // Only the first three matches, in the list's own order, are shown.
        account.history?.matches?.take(3)?.forEach { match ->
            Text("Partie ${match.partyType.name.lowercase()} · ${match.roundCount} manches · ${match.players.joinToString { it.name }}", color = Muted)
        }
        account.familyLeaderboard?.entries?.forEach { Text("${it.rank}. ${it.displayName} — ${it.score} pt") }
    }
}

@Composable
private fun MessagesCard(account: AccountController, scope: CoroutineScope) {
    KibluffCard(ElectricViolet) {
        SectionTitle("Messages")
        // Unread messages, those with a null readAt, are bold and get a mark-read button; read
        // messages get neither.
        if (account.systemMessages.isEmpty()) Text("Aucun message.", color = Muted)
        account.systemMessages.forEach { message ->
            Text(message.title, fontWeight = if (message.readAt == null) FontWeight.Bold else FontWeight.Normal)
            Text(message.body, color = Muted)
            if (message.readAt == null) {
                TextButton(onClick = { scope.launch { markMessageReadAction(account, message) } }) { Text("Marquer comme lu") }
            }
        }
    }
}

@Composable
private fun AppealsCard(account: AccountController, scope: CoroutineScope) {
    // Created before the early return below, so a typed draft stays remembered while sanctions is
    // briefly null.
    val appealMessage = rememberSaveable { mutableStateOf("") }
    // Sanctions are read again here: accountItems checked them before adding this card, but the
    // card draws nothing if they are null when it composes.
    val sanctions = account.sanctions ?: return
    KibluffCard(Tangerine) {
        SectionTitle("Modération")
        // The message is appended after a dash only when it is present; a null message adds
        // nothing.
        sanctions.activeSanctions.forEach { Text("Sanction : ${it.type.name.lowercase()}${it.message?.let { text -> " — $text" }.orEmpty()}", color = DangerText) }
        sanctions.appeals.forEach { Text("Contestation ${it.status.name.lowercase()} : ${it.message}", color = Muted) }
        // Past appeals are always listed, but a new appeal can be sent only while a sanction is
        // active and only with non-blank text.
        if (sanctions.hasActiveSanction) {
            OutlinedTextField(appealMessage.value, { appealMessage.value = it }, Modifier.fillMaxWidth(), label = Texts.appealMessageLabel)
            Button(
                onClick = { scope.launch { submitAppealAction(account, appealMessage) } },
                enabled = !account.working && appealMessage.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Envoyer la contestation") }
        }
    }
}

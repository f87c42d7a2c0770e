/*
 * Keeps the signed-in account's session and account data as Compose state, and turns user actions
 * into ImposteurApi calls: Google or email sign-in, friend, profile, appeal and notification
 * edits. A session comes from secure storage at start-up or from a sign-in, and account requests
 * read the access token from it; a loop refreshes that token shortly before it expires. Most
 * actions set working while they run and report through banner, turning failures into French
 * messages while rethrowing cancellation. clearSession wipes the stored session and the cached
 * account data together. close() cancels the scope, which is the only thing that ends the refresh
 * loop.
 */
package com.peldazo.imposteur.android

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.peldazo.imposteur.account.AccountHistoryResponse
import com.peldazo.imposteur.account.AccountProgressionResponse
import com.peldazo.imposteur.account.AccountSystemMessage
import com.peldazo.imposteur.account.AdultAccount
import com.peldazo.imposteur.account.AuthCapabilitiesResponse
import com.peldazo.imposteur.account.EmailLoginRequest
import com.peldazo.imposteur.account.EmailPasswordResetRequest
import com.peldazo.imposteur.account.EmailRegistrationRequest
import com.peldazo.imposteur.account.EmailResendVerificationRequest
import com.peldazo.imposteur.account.EmailVerificationRequest
import com.peldazo.imposteur.account.EngagementObjectivesResponse
import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.FamilyProfileInput
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.account.NotificationPreferences
import com.peldazo.imposteur.account.PartyPassportResponse
import com.peldazo.imposteur.account.UpdateAccountProfileRequest
import com.peldazo.imposteur.account.WeeklyChallengesResponse
import com.peldazo.imposteur.android.SecureSessionStore.StoredSession
import com.peldazo.imposteur.moderation.PrivateReputation
import com.peldazo.imposteur.moderation.SanctionAppealStatusResponse
import com.peldazo.imposteur.social.FriendLists
import com.peldazo.imposteur.social.PrivateLeaderboard
import com.peldazo.imposteur.social.PrivateLeaderboardScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Construction starts the restore and the refresh loop at once, so one instance should live as
 * long as the screen that calls close().
 */
internal class AccountController(
    context: Context,
    internal val api: ImposteurApi = ImposteurApi(),
) {
    internal val secureStore = SecureSessionStore(context)
    /**
     * SupervisorJob keeps one failed child, such as a sign-in, from cancelling the refresh loop;
     * Main.immediate keeps the state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Held so startSessionRefresh can skip starting a second loop while one is active.
     */
    private var refreshJob: Job? = null

    /**
     * Null means signed out. It is always replaced as a whole object, which lets
     * refreshSessionIfNeeded spot a replacement by comparing tokens.
     */
    var session by mutableStateOf<StoredSession?>(null)
        private set
    /**
     * Starts true and turns false only after the restored session has had its first expiry check,
     * so the refresh loop skips its passes until then.
     */
    var restoringSession by mutableStateOf(true)
        private set
    var profiles by mutableStateOf<List<FamilyProfile>>(emptyList())
        internal set
    /**
     * Busy flag for the UI. Only signInWithGoogle and deleteAccount refuse to start while it is
     * set; the suspend actions set it without checking.
     */
    var working by mutableStateOf(false)
        private set
    var banner by mutableStateOf<Banner?>(null)
        private set
    /**
     * Set by registerWithEmail; verifyEmail and resendEmailVerification do nothing without it, and
     * a successful authenticate clears it.
     */
    var emailChallengeId by mutableStateOf<String?>(null)
        private set
    /**
     * Stays null until refreshAuthCapabilities first succeeds; clearSession leaves it untouched.
     */
    var authCapabilities by mutableStateOf<AuthCapabilitiesResponse?>(null)
        private set
        /**
         * Cached account data below is filled by refreshProfiles and the matching actions, and
         * reset by clearSession.
         */
        var progression by mutableStateOf<AccountProgressionResponse?>(null)
            internal set
        var challenges by mutableStateOf<WeeklyChallengesResponse?>(null)
            internal set
        var friendLists by mutableStateOf<FriendLists?>(null)
            internal set
        var reputation by mutableStateOf<PrivateReputation?>(null)
            internal set
        var history by mutableStateOf<AccountHistoryResponse?>(null)
            internal set
        var objectives by mutableStateOf<EngagementObjectivesResponse?>(null)
            internal set
        var passport by mutableStateOf<PartyPassportResponse?>(null)
            internal set
        var notifications by mutableStateOf<NotificationPreferences?>(null)
            internal set
        var systemMessages by mutableStateOf<List<AccountSystemMessage>>(emptyList())
            internal set
        var sanctions by mutableStateOf<SanctionAppealStatusResponse?>(null)
            internal set
        var familyLeaderboard by mutableStateOf<PrivateLeaderboard?>(null)
            internal set

    /**
     * Null whenever there is no session, which makes every token-based action return without doing
     * anything.
     */
    val token: String? get() = session?.tokens?.accessToken

    fun fail(text: String) { banner = Banner.Failure(text) }
    fun succeed(text: String) { banner = Banner.Success(text) }
    fun clearBanner() { banner = null }

    /**
     * restoreSession is launched first, while restoringSession is still true, so the loop's first
     * pass never races it.
     */
    init {
        restoreSession()
        startSessionRefresh()
    }

    /**
     * Any failure to read the secure store is treated as having no stored session rather than
     * surfacing an error.
     */
    private fun restoreSession() {
        scope.launch {
            val restored = try {
                withContext(Dispatchers.IO) { secureStore.restore() }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                null
            }
            // A session set by a sign-in that finished first wins over the stored one.
            if (session == null) session = restored
            // The restored session gets its first check at once: an access token inside the lead is
            // refreshed before the app loads the account's data with it.
            refreshSessionIfNeeded()
            restoringSession = false
        }
    }

    private fun startSessionRefresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            // The first check runs at once, unless restoreSession is still restoring: its own check
            // refreshes the restored session, and a second one would spend the same refresh token
            // again. The loop only ends when close() cancels the scope.
            while (true) {
                if (!restoringSession) refreshSessionIfNeeded()
                // With a 120-second lead and a 60-second interval, a token expiring at T is seen
                // at T-150 as still fine, then refreshed at the pass near T-90.
                delay(SESSION_REFRESH_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * A failed request returns silently and keeps whatever capabilities were loaded before.
     */
    suspend fun refreshAuthCapabilities() {
        val capabilities = try {
            api.authCapabilities()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return
        }
        authCapabilities = capabilities
    }

    /**
     * Does nothing when signed out, and also serves as the first check after a restore.
     */
    suspend fun refreshSessionIfNeeded() {
        val currentSession = session ?: return
        val nowEpochSeconds = System.currentTimeMillis() / 1_000L
        // Refresh only once the access token is about to expire.
        if (currentSession.tokens.accessExpiresAtEpochSeconds > nowEpochSeconds + REFRESH_LEAD_SECONDS) return
        // A failed refresh yields null, so the outcome is decided below and not by an exception.
        val tokens = try {
            api.refresh(currentSession.tokens.refreshToken)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            null
        }
        // A sign-out or another sign-in while the request ran replaced these tokens: the answer is dropped.
        if (session?.tokens != currentSession.tokens) return
        if (tokens != null) {
            val refreshed = currentSession.copy(tokens = tokens)
            // Saved before the state changes, so storage never holds older tokens than the ones in
            // use.
            persist(refreshed)
            session = refreshed
        } else if (currentSession.tokens.accessExpiresAtEpochSeconds <= nowEpochSeconds) {
            // The refresh failed and the access token is no longer usable.
            clearSession()
            fail("Ta session a expiré. Reconnecte-toi pour continuer en ligne.")
        }
    }

    fun signInWithGoogle(activity: Activity) {
        // The blank check comes before the busy check, so an unconfigured build shows its message
        // even while busy.
        val serverClientId = activity.getString(R.string.google_server_client_id)
        if (serverClientId.isBlank()) {
            fail("Google Sign-In doit être configuré pour cette version.")
            return
        }
        if (working) return
        working = true
        scope.launch {
            try {
                // The nonce is fetched from the server, handed to Google and then sent back with
                // the ID token in exchangeGoogle.
                val nonce = api.authNonce().nonce
                // Not filtering by authorized accounts offers every Google account on the device,
                // and disabling auto-select makes the user pick one.
                val option = GetGoogleIdOption.Builder()
                    .setServerClientId(serverClientId)
                    .setFilterByAuthorizedAccounts(false)
                    .setAutoSelectEnabled(false)
                    .setNonce(nonce)
                    .build()
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(option)
                    .build()
                // Shows the credential picker and suspends until the user picks an account or
                // dismisses it; it needs the Activity for that UI.
                val response = CredentialManager.create(activity).getCredential(activity, request)
                val googleCredential = GoogleIdTokenCredential.createFrom(response.credential.data)
                val identity = api.exchangeGoogle(googleCredential.idToken, nonce)
                // The server answer carries the account, its tokens and its family profiles, all
                // applied together below.
                val storedSession = StoredSession(identity.account, identity.session)
                persist(storedSession)
                session = storedSession
                profiles = identity.familyProfiles
                banner = null
            } catch (error: CancellationException) {
                throw error
            } catch (error: NoCredentialException) {
                fail("Aucun compte Google n’est disponible sur cet appareil.")
            } catch (error: Exception) {
                fail("La connexion Google n’a pas abouti. Le jeu local reste disponible.")
            } finally {
                working = false
            }
        }
    }

    /**
     * Captures the token once and fires all twelve requests at once. Each one runs inside
     * runCatching, so a failure leaves only that field with its previous value and does not cancel
     * the others.
     */
    suspend fun refreshProfiles() {
        val currentToken = token ?: return
        val outcomes = coroutineScope {
            listOf(
                async { runCatching { profiles = api.profiles(currentToken) } },
                async { runCatching { progression = api.progression(currentToken) } },
                async { runCatching { challenges = api.challenges(currentToken) } },
                async { runCatching { friendLists = api.friends(currentToken) } },
                async { runCatching { reputation = api.reputation(currentToken) } },
                async { runCatching { history = api.history(currentToken) } },
                async { runCatching { objectives = api.objectives(currentToken) } },
                async { runCatching { passport = api.passport(currentToken) } },
                async { runCatching { notifications = api.notificationPreferences(currentToken) } },
                async { runCatching { systemMessages = api.systemMessages(currentToken) } },
                async { runCatching { sanctions = api.appeals(currentToken) } },
                async { runCatching { familyLeaderboard = api.privateLeaderboard(currentToken, PrivateLeaderboardScope.FAMILY) } },
            ).awaitAll()
        }
        // The banner appears only when all twelve requests fail; partial results are shown without
        // notice.
        if (outcomes.none { it.isSuccess }) fail("Les données du compte ne sont pas disponibles.")
    }

    suspend fun addFriend(username: String) {
        val currentToken = token ?: return
        working = true
        try {
            // Trims whitespace and drops one leading @, so "  @name " is sent as "name".
            api.requestFriend(currentToken, username.trim().removePrefix("@"))
            // The list is fetched again after the request, and a failure of that second call gets
            // the same failure message as the first.
            friendLists = api.friends(currentToken)
            succeed("Invitation envoyée.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Cette invitation n’a pas pu être envoyée.")
        } finally {
            working = false
        }
    }

    /**
     * Each of these four actions differs only in the call it hands to updateFriends, which
     * supplies the token.
     */
    suspend fun acceptFriend(accountId: String) = updateFriends { api.acceptFriend(it, accountId) }
    suspend fun removeFriend(accountId: String) = updateFriends { api.removeFriend(it, accountId) }
    suspend fun blockFriend(accountId: String) = updateFriends { api.blockFriend(it, accountId) }
    suspend fun unblockFriend(accountId: String) = updateFriends { api.unblockFriend(it, accountId) }

    /**
     * The server returns the updated account, which replaces the one in the stored session.
     */
    suspend fun updateDisplayName(displayName: String) {
        val currentToken = token ?: return
        working = true
        try {
            val account = api.updateAccount(
                currentToken,
                UpdateAccountProfileRequest(displayName = displayName.trim()),
            )
            updateStoredAccount(account)
            succeed("Profil mis à jour.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Le profil n’a pas pu être mis à jour.")
        } finally {
            working = false
        }
    }

    /**
     * Launched in the controller's own scope rather than the caller's, so it finishes even if the
     * screen's coroutine goes away; on success clearSession also wipes the stored session.
     */
    fun deleteAccount() {
        val currentToken = token ?: return
        if (working) return
        working = true
        scope.launch {
            try {
                api.deleteAccount(currentToken)
                clearSession()
                succeed("Ton compte et tes données ont été supprimés.")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                fail("Le compte n’a pas pu être supprimé. Réessaie dans un instant.")
            } finally {
                working = false
            }
        }
    }

    /**
     * Shared path for friend actions: run the call, fetch the list again, and report one success
     * or failure message.
     */
    private suspend fun updateFriends(operation: suspend (String) -> Unit) {
        val currentToken = token ?: return
        working = true
        try {
            operation(currentToken)
            friendLists = api.friends(currentToken)
            succeed("Liste d’amis mise à jour.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Cette action sociale n’a pas pu être appliquée.")
        } finally {
            working = false
        }
    }

    /**
     * A null profileId creates a profile and any other id updates that one; either way the whole
     * list is fetched again instead of patched.
     */
    suspend fun saveProfile(profileId: String?, input: FamilyProfileInput) {
        val currentToken = token ?: return
        working = true
        try {
            if (profileId == null) api.createProfile(currentToken, input)
            else api.updateProfile(currentToken, profileId, input)
            profiles = api.profiles(currentToken)
            succeed(
                if (profileId == null) "Profil familial ajouté."
                else "Profil familial mis à jour."
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Ce profil familial n’a pas pu être enregistré.")
        } finally {
            working = false
        }
    }

    suspend fun deleteProfile(profileId: String) {
        val currentToken = token ?: return
        working = true
        try {
            api.deleteProfile(currentToken, profileId)
            profiles = api.profiles(currentToken)
            succeed("Profil familial supprimé.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Ce profil familial n’a pas pu être supprimé.")
        } finally {
            working = false
        }
    }

    /**
     * Only the message whose id matches the answer is replaced; a failure is ignored without a
     * banner.
     */
    suspend fun markMessageRead(messageId: String) {
        val currentToken = token ?: return
        val updated = try {
            api.markMessageRead(currentToken, messageId)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return
        }
        // Messages that were not updated keep their places in the list.
        systemMessages = systemMessages.map { if (it.id == updated.id) updated else it }
    }

    suspend fun submitAppeal(message: String) {
        val currentToken = token ?: return
        working = true
        try {
            api.submitAppeal(currentToken, message.trim())
            sanctions = api.appeals(currentToken)
            succeed("Contestation envoyée à la modération.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("La contestation n’a pas pu être envoyée.")
        } finally {
            working = false
        }
    }

    /**
     * Starts from the cached preferences, or defaults when none are loaded, and changes only
     * enabled.
     */
    suspend fun setNotifications(enabled: Boolean) {
        val currentToken = token ?: return
        val current = notifications ?: NotificationPreferences()
        val updated = try {
            api.updateNotificationPreferences(
                currentToken,
                current.copy(enabled = enabled),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Les préférences de notification n’ont pas pu être enregistrées.")
            return
        }
        notifications = updated
        // The message follows the server's answer rather than the requested value.
        succeed(if (updated.enabled) "Rappels activés." else "Rappels désactivés.")
    }

    suspend fun registerWithEmail(email: String, password: String, displayName: String) {
        working = true
        try {
            val response = api.registerEmail(EmailRegistrationRequest(email, password, displayName))
            emailChallengeId = response.challengeId
            // A response without a challenge id counts as a failure even though no exception was
            // thrown.
            if (emailChallengeId == null) fail("L’inscription n’a pas pu être préparée.")
            else succeed("Un code de vérification a été envoyé par e-mail.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("L’inscription par e-mail n’a pas abouti.")
        } finally {
            working = false
        }
    }

    /**
     * Without a pending challenge from registerWithEmail this returns without any message.
     */
    suspend fun verifyEmail(email: String, code: String) {
        val challengeId = emailChallengeId ?: return
        authenticate { api.verifyEmail(EmailVerificationRequest(email, code, challengeId)) }
    }

    suspend fun resendEmailVerification(email: String) {
        val challengeId = emailChallengeId ?: return
        working = true
        try {
            api.resendVerification(EmailResendVerificationRequest(email, challengeId))
            succeed("Un nouveau code de vérification a été envoyé.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Le code n’a pas pu être renvoyé.")
        } finally {
            working = false
        }
    }

    suspend fun requestPasswordReset(email: String) {
        working = true
        try {
            api.requestPasswordReset(email)
            // The same message is shown whether or not the account exists.
            succeed("Si ce compte existe, un code de réinitialisation vient d’être envoyé.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("La demande de réinitialisation n’a pas abouti.")
        } finally {
            working = false
        }
    }

    suspend fun resetPassword(email: String, code: String, newPassword: String) {
        working = true
        try {
            api.resetPassword(EmailPasswordResetRequest(email, code, newPassword))
            succeed("Mot de passe modifié. Tu peux maintenant te connecter.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Le code est invalide ou expiré.")
        } finally {
            working = false
        }
    }

    suspend fun loginWithEmail(email: String, password: String) {
        authenticate { api.loginEmail(EmailLoginRequest(email, password)) }
    }

    fun signOut() {
        // Read before clearSession, which drops the session holding it.
        val refreshToken = session?.tokens?.refreshToken
        // The local sign-out happens at once; revocation runs afterwards and its outcome never
        // changes the local state.
        clearSession()
        refreshToken?.let { token ->
            scope.launch {
                try {
                    api.revoke(token)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Revocation is best effort; the local session is already gone.
                }
            }
        }
    }

    /**
     * Cancels every running job, including the refresh loop and any pending revocation.
     */
    fun close() = scope.cancel()

    /**
     * Runs secureStore.clear on the calling thread. It leaves authCapabilities, emailChallengeId
     * and banner as they are.
     */
    private fun clearSession() {
        secureStore.clear()
        session = null
        profiles = emptyList()
        progression = null
        challenges = null
        friendLists = null
        reputation = null
        history = null
        objectives = null
        passport = null
        notifications = null
        systemMessages = emptyList()
        sanctions = null
        familyLeaderboard = null
    }

    /**
     * Shared by email login and email verification: the operation's answer becomes the new session
     * and profiles, and any failure gives one generic message.
     */
    private suspend fun authenticate(operation: suspend () -> IdentityExchangeResponse) {
        working = true
        try {
            val response = operation()
            val stored = StoredSession(response.account, response.session)
            persist(stored)
            session = stored
            profiles = response.familyProfiles
            emailChallengeId = null
            banner = null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail("Connexion impossible. Vérifie tes informations.")
        } finally {
            working = false
        }
    }

    /**
     * Returns without saving when the session disappeared while the update request ran.
     */
    private suspend fun updateStoredAccount(account: AdultAccount) {
        val currentSession = session ?: return
        val refreshed = currentSession.copy(account = account)
        persist(refreshed)
        session = refreshed
    }

    /**
     * Saving moves to the IO dispatcher so the main thread does not block on storage.
     */
    private suspend fun persist(updated: StoredSession) {
        withContext(Dispatchers.IO) { secureStore.save(updated) }
    }

    private companion object {
        /**
         * How many seconds before expiry a token becomes due for refresh.
         */
        const val REFRESH_LEAD_SECONDS = 120L
        const val SESSION_REFRESH_INTERVAL_MILLIS = 60_000L
    }
}

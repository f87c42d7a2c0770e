/*
 * Drives the app's account screens end to end under Robolectric, against a local test server that
 * each test instance starts and the @After stops. The flows covered are registration with a mailed
 * code, email login and password reset, session restore and refresh across restarts, Google
 * sign-in with family profiles, profile edits, friends, account data and the offline fallback. The
 * tests click and type by visible label and wait for text, then read the server's recorded state
 * (outbox, sessions, accounts, blocks) to confirm what the app did. signedInAs stores a session
 * with rememberSession and restarts the app, so that test begins signed in; the others start
 * signed out.
 */
package com.peldazo.imposteur.android

import android.accounts.Account
import android.accounts.AccountManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import com.peldazo.imposteur.moderation.ActiveSanction
import com.peldazo.imposteur.moderation.ActiveSanctionType
import com.peldazo.imposteur.stub.GoogleAccountPicker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A very tall screen keeps more of each page laid out at once, so text lookups can reach items
 * further down the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class AccountJobsTest {
    /**
     * JUnit builds one instance per test, so each test gets its own server and starts from empty
     * server state.
     */
    private val server = startStandInServer()

    @get:Rule
    val compose = kibluffApp()

    @After
    fun stopServer() = server.stop()

    /**
     * Creates the account on the server, stores its session where the app reads it at launch, and
     * restarts the app so that session is picked up; returns the server's identity response.
     */
    private fun signedInAs(email: String, name: String) = server.newAccount(email, name).also {
        rememberSession(it)
        compose.restartApp()
    }

    private fun signInByEmail(email: String, password: String) {
        compose.type("Adresse e-mail", email)
        compose.type("Mot de passe (12 caractères minimum)", password)
        compose.click("Se connecter par e-mail")
    }

    /**
     * Asks for a second code so the outbox holds two mails, then shows that only the last one
     * validates: a different code is refused first.
     */
    @Test
    fun registersByEmailWithTheMailedCode() {
        compose.click("Créer un compte")
        compose.type("Adresse e-mail", "camille@example.fr")
        compose.type("Mot de passe (12 caractères minimum)", "un mot de passe")
        compose.type("Prénom ou pseudo", "Camille")
        compose.click("Créer mon compte")
        compose.waitForText("Code reçu par e-mail")
        compose.click("Renvoyer le code")
        // Account creation mailed one code and the resend a second, so a size of 2 means the
        // resend reached the server.
        compose.await { server.state.outbox.size == 2 }
        val code = server.state.outbox.last().code
        // Whatever the mailed code is, this types the other value, so this first validation has to
        // fail.
        compose.type("Code reçu par e-mail", if (code == "000000") "111111" else "000000")
        compose.click("Valider mon adresse")
        compose.waitForText("Connexion impossible. Vérifie tes informations.")
        // The field still holds the rejected code, so it is cleared before the right one is typed.
        compose.onNodeWithText("Code reçu par e-mail").performTextClearance()
        compose.type("Code reçu par e-mail", code)
        compose.click("Valider mon adresse")
        compose.waitForText("@camille")
    }

    @Test
    fun logsInByEmailAndResetsAForgottenPassword() {
        // The account exists only on the server, with no stored session, so the app stays signed
        // out and has to log in through the form.
        server.newAccount("lou@example.fr", "Lou")
        run {
            signInByEmail("lou@example.fr", "pas le bon mot de passe")
            compose.waitForText("Connexion impossible. Vérifie tes informations.")
            compose.click("Mot de passe oublié ?")
            compose.click("Recevoir un code")
            compose.waitForText("Nouveau mot de passe")
            // The reset code is read from the server's outbox, where the latest mail is the one
            // just requested.
            compose.type("Code reçu par e-mail", server.state.outbox.last().code)
            compose.type("Nouveau mot de passe", "un nouveau secret")
            compose.click("Changer le mot de passe")
            compose.waitForText("Mot de passe modifié. Tu peux maintenant te connecter.")
            // The password field still holds the wrong password from the first attempt.
            compose.onNodeWithText("Mot de passe (12 caractères minimum)").performTextClearance()
            compose.type("Mot de passe (12 caractères minimum)", "un nouveau secret")
            compose.click("Se connecter par e-mail")
            compose.waitForText("@lou")
        }
    }

    @Test
    fun keepsTheSessionAcrossRestartsRefreshesItAndRevokesItOnSignOut() {
        // The session of an earlier launch is restored with its access token already expired.
        server.state.accessTtlSeconds = 0
        val identity = server.newAccount("noe@example.fr", "Noé")
        // Set back to an hour once the account exists, so the seeded session is the one that
        // starts expired.
        server.state.accessTtlSeconds = 3_600
        rememberSession(identity)
        // It is refreshed once, at once, and the account's data loads with the fresh token. Each
        // launch starts from the session that the one before stored, expired again: the restore and
        // the refresh loop race, so several launches catch a refresh token sent twice.
        var stored = identity.session
        repeat(8) {
            compose.restartApp()
            compose.waitForText("Niveau 1 · 0 / 100 XP")
            compose.waitForText("Rappels de jeu")
            val account = compose.viewModel.account
            assertNull(account.banner)
            val tokens = account.session!!.tokens
            // A new refresh token shows that the app refreshed instead of reusing the stored
            // tokens.
            assertNotEquals(stored.refreshToken, tokens.refreshToken)
            // single() also requires exactly one server session, so racing refreshes left no extra
            // session behind.
            assertEquals(server.state.sessions.single().refreshToken, tokens.refreshToken)
            // The next launch starts from these tokens, marked as expired one second ago, so the
            // restore has to refresh again.
            stored = tokens.copy(accessExpiresAtEpochSeconds = System.currentTimeMillis() / 1_000 - 1)
            rememberSession(identity.copy(session = stored))
        }
        compose.click("Se déconnecter")
        compose.waitForText("Se connecter avec Google")
        // Sign-out has to revoke the session on the server, not only clear it in the app.
        compose.await { server.state.sessions.isEmpty() }
        // The sign-in screen still shows after a restart, so sign-out also removed the stored
        // session.
        compose.restartApp()
        compose.waitForText("Se connecter avec Google")
    }

    @Test
    fun signsInWithGoogleAndLoadsTheFamilyProfiles() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registers the account picker and gives Robolectric's account manager one account of its
        // type, so Google sign-in has an account to pick.
        GoogleAccountPicker.register(context)
        shadowOf(AccountManager.get(context)).addAccount(Account("sacha@gmail.example", GoogleAccountPicker.GOOGLE_ACCOUNT_TYPE))
        run {
            compose.click("Se connecter avec Google")
            compose.waitForText("@sacha")
            compose.type("Prénom ou pseudo", "Léa")
            compose.click("Ajouter ce profil")
            compose.waitForText("Léa · 6–9 ans")
            // Signing out and back in with the same account has to load the profile created
            // before.
            compose.click("Se déconnecter")
            compose.click("Se connecter avec Google")
            compose.waitForText("Léa · 6–9 ans")
        }
        // Both sign-ins resolved to a single server account.
        assertEquals(1, server.state.accounts.size)
    }

    @Test
    fun changesTheDisplayNameThenDeletesTheAccount() {
        signedInAs("ines@example.fr", "Inès")
        run {
            compose.waitForText("@ines")
            compose.onNodeWithText("Nom affiché").performTextClearance()
            compose.type("Nom affiché", "Inès la rusée")
            compose.click("Enregistrer mon profil")
            compose.waitForText("Profil mis à jour.")
            // The new name reached the server, not just the screen.
            assertEquals("Inès la rusée", server.state.accounts.values.single().displayName)
            compose.click("Supprimer mon compte")
            compose.click("Supprimer définitivement")
            compose.waitForText("Se connecter avec Google")
            // Deleting the account removes it from the server and returns the app to the
            // signed-out screen.
            assertTrue(server.state.accounts.isEmpty())
        }
    }

    @Test
    fun addsAndDeletesFamilyProfiles() {
        signedInAs("max@example.fr", "Max")
        run {
            compose.type("Prénom ou pseudo", "Tom")
            compose.click("10–13 ans")
            compose.click("Ajouter ce profil")
            compose.waitForText("Tom · 10–13 ans")
            // The form only set a name and an age band, so the server assigned the colour itself.
            assertNotEquals(null, server.state.accounts.values.single().profiles.single().colorHex)
            compose.click("Supprimer")
            compose.waitWithoutText("Tom · 10–13 ans")
            // Deletion reached the server as well as the list.
            assertTrue(server.state.accounts.values.single().profiles.isEmpty())
        }
    }

    @Test
    fun invitesAFriendThenRemovesBlocksAndUnblocks() {
        val other = server.newAccount("zoe@example.fr", "Zoé")
        // A second API client, built from the URL that the server publishes as a system property,
        // acts for the other account.
        val api = ImposteurApi(System.getProperty(BASE_URL_PROPERTY))
        signedInAs("leo@example.fr", "Léo")
        // Sends the invite from the app, accepts it through the API as the invited account, then
        // refreshes so the friend appears. It is a lambda because removing the friend undoes the
        // friendship, and blocking needs a new one.
        val invite = {
            compose.type("Inviter un pseudo", "@zoe")
            compose.click("Envoyer l’invitation")
            compose.waitForText("Invitation envoyée à @zoe")
            val leo = server.state.accounts.values.first { it.publicUsername == "leo" }.id
            runBlocking { api.acceptFriend(other.session.accessToken, leo) }
            compose.click("Actualiser")
            compose.waitForText("Zoé")
        }
        run {
            invite()
            compose.click("Retirer")
            compose.waitWithoutText("Zoé")
            invite()
            compose.click("Bloquer")
            compose.waitForText("@zoe (bloqué)")
            compose.click("Débloquer")
            compose.waitWithoutText("@zoe (bloqué)")
        }
        api.close()
    }

    @Test
    fun showsAndRefreshesTheAccountData() {
        signedInAs("eva@example.fr", "Eva")
        run {
            compose.waitForText("Niveau 1 · 0 / 100 XP")
            compose.waitForText("1. Eva — 0 pt")
            compose.waitForText("Bienvenue sur Kibluff")
            compose.click("Marquer comme lu")
            compose.waitWithoutText("Marquer comme lu")
            compose.click("Rappels de jeu")
            compose.waitForText("Rappels activés.")
            // A warning is added directly in the server's state; Actualiser makes the app fetch
            // it, and that brings up the appeal form.
            server.state.accounts.values.single().sanctions += ActiveSanction(ActiveSanctionType.WARNING, "Propos déplacés")
            compose.click("Actualiser")
            compose.type("Pourquoi souhaites-tu contester ?", "Je n’ai rien dit de tel.")
            compose.click("Envoyer la contestation")
            compose.waitForText("Contestation pending : Je n’ai rien dit de tel.")
        }
    }

    @Test
    fun reportsAServerThatIsDownAndKeepsTheLocalGame() {
        // With the server stopped before any request, Google sign-in fails, and the error still
        // has to offer the local game.
        server.stop()
        run {
            compose.click("Se connecter avec Google")
            compose.waitForText("La connexion Google n’a pas abouti. Le jeu local reste disponible.")
            compose.click("Jouer en local")
            compose.waitForText("Partie locale")
        }
    }
}

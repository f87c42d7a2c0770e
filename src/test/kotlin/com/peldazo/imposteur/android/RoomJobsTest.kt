/*
 * Plays online rooms end to end, with the app under Robolectric as host against a local test
 * server whose room state the tests read and change directly. A RoomController built for another
 * account plays the second device. Both devices get snapshots asynchronously, so act waits for
 * both to show the server's latest revision, runs the command, waits for the revision to rise,
 * then syncs again. host signs the app in with profiles, dealtTable reaches the first clue turn,
 * and giveClue sends each clue from the device that owns the active seat.
 */
package com.peldazo.imposteur.android

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.content.pm.PackageManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.peldazo.imposteur.account.FamilyAgeBand
import com.peldazo.imposteur.account.FamilyProfileInput
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.matchmaking.MatchmakingRequest
import com.peldazo.imposteur.matchmaking.MatchmakingStatus
import com.peldazo.imposteur.room.CreatePrivateRoomRequest
import com.peldazo.imposteur.room.RoomPartyType
import com.peldazo.imposteur.room.RoomPhase
import com.peldazo.imposteur.room.RoomRole
import com.peldazo.imposteur.room.defaultRoomConfig
import com.peldazo.imposteur.stub.RoomGame
import com.peldazo.imposteur.stub.broadcast
import io.ktor.websocket.Frame
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen keeps the room screens laid out, so text lookups need no scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class RoomJobsTest {
    private val server = startStandInServer()
    private val url = System.getProperty(BASE_URL_PROPERTY)
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The tests' own API client, used to seed accounts, profiles and rooms; stop closes it.
     */
    private val api = ImposteurApi(url)

    @get:Rule
    val compose = kibluffApp()

    @After
    fun stop() {
        api.close()
        server.stop()
    }

    /** The app signed in as a new account, with [profiles] as its family profiles (14–17). */
    private fun host(vararg profiles: String): IdentityExchangeResponse {
        val identity = server.newAccount("hote@example.fr", "Hôte")
        // Profiles are created as 14–17 through the API before the app starts, so the app loads
        // them on launch.
        runBlocking { profiles.forEach { api.createProfile(identity.session.accessToken, FamilyProfileInput(it, FamilyAgeBand.FOURTEEN_TO_SEVENTEEN, "42D6A4")) } }
        rememberSession(identity)
        compose.restartApp()
        compose.waitForText("Tables en ligne")
        // Tapping each profile's name seats it with the host, in tap order.
        profiles.forEach { compose.click(it) }
        return identity
    }

    /** Another device at the table: the app's own RoomController for a second account. */
    private fun remote(email: String = "zoe@example.fr", name: String = "Zoé"): Pair<RoomController, String> {
        val token = server.newAccount(email, name).session.accessToken
        // The controller runs on the main dispatcher, which Robolectric's main looper drives, and
        // gets its token through the lambda. The token is also returned for join.
        return RoomController(context, ImposteurApi(url), { token }, CoroutineScope(SupervisorJob() + Dispatchers.Main)) to token
    }

    /**
     * single() fails unless the server holds exactly one room, so each test works on one room at a
     * time.
     */
    private val game: RoomGame get() = server.state.rooms.values.single()

    /** Waits until the app, and [other] when given, show the room's latest revision. */
    private fun synced(other: RoomController? = null) = compose.await {
        // Both the app's room controller and, when given, the other device have to match the
        // server's revision.
        compose.viewModel.room.access?.snapshot?.revision == game.revision && (other == null || other.access?.snapshot?.revision == game.revision)
    }

    /** Runs a command that the room accepts, from the app or [other], once both are up to date. */
    private fun act(other: RoomController? = null, command: () -> Unit) {
        synced(other)
        // The revision before the command; a rise proves the server accepted it.
        val before = game.revision
        command()
        compose.await { game.revision > before }
        synced(other)
    }

    /**
     * Both the server and the app have to have reached the phase.
     */
    private fun waitForPhase(phase: RoomPhase) = compose.await { game.phase == phase && compose.viewModel.room.access?.snapshot?.phase == phase }

    private fun tapAll(text: String) {
        // Looks the buttons up again after every accepted tap, because the list changes, and stops
        // when none with this text remain.
        while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) {
            act { compose.onAllNodesWithText(text)[0].performClick() }
        }
    }

    /** Host on the app with [profiles], one remote player; both ready and dealt, every card seen. */
    private fun dealtTable(type: String, vararg profiles: String): RoomController {
        host(*profiles)
        compose.click(type)
        compose.waitForText("Distribuer les rôles")
        val (other, token) = remote()
        // The other device joins by the room's code, bringing no family profiles.
        other.join(token, game.code, emptyList(), true)
        // Both devices need room access and every member an open socket before commands, so
        // broadcasts reach everyone.
        compose.await { other.access != null && game.members.all { it.sockets.isNotEmpty() } }
        act(other) { other.ready(true) }
        act(other) { compose.click("Distribuer les rôles") }
        compose.waitForText("Voir ma carte")
        // Opens every card the app holds, one per local seat.
        while (compose.onAllNodesWithText("Voir ma carte").fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodesWithText("Voir ma carte")[0].performClick()
        }
        // Each confirmation is a room command, so tapAll waits for each one to be accepted.
        tapAll("J’ai mémorisé")
        // The other device confirms its single seat, which completes the reveal.
        act(other) { other.roleSeen(other.controlledPlayerIds.single()) }
        waitForPhase(RoomPhase.CLUE_TURN)
        return other
    }

    /** Gives the clue of whoever's turn it is, on the app or on [other]. */
    private fun giveClue(other: RoomController, clue: String) {
        synced(other)
        // Whose turn it is comes from the server's snapshot after syncing, so both devices agree.
        val turn = game.snapshot().activePlayerId!!
        if (turn in other.controlledPlayerIds) {
            act(other) { other.clue(turn, clue) }
        } else {
            compose.type("Ton indice", clue)
            act(other) { compose.click("Donner mon indice") }
        }
    }

    @Test
    fun createsARoomWithFamilySeatsAndJoinsByCodeOrLink() {
        host("Léa", "Tom")
        compose.click("Famille")
        compose.waitForText("Distribuer les rôles")
        // The family seats follow the host in the order the profiles were tapped.
        assertEquals(listOf("Hôte", "Léa", "Tom"), game.seats.map { it.name })
        compose.waitForText("Table ${game.code}")
        compose.onNodeWithContentDescription("QR code d’invitation").assertExists()
        compose.click("Quitter")
        compose.waitForText("Tables en ligne")
        // A table made elsewhere, joined by its code; a wrong code is refused.
        val other = server.newAccount("zoe@example.fr", "Zoé")
        // A second account creates a room through the API, so the app joins a room it did not
        // make.
        val code = runBlocking { api.createRoom(other.session.accessToken, CreatePrivateRoomRequest("autre", defaultRoomConfig(RoomPartyType.ADULTS))) }.snapshot.code
        // A code for no existing room is refused.
        compose.type("Code à 6 caractères", "ZZZZZZ")
        compose.click("Rejoindre la table")
        compose.waitForText("Impossible de rejoindre ce salon.")
        // The invite link, delivered to the running app, fills the code in.
        compose.activityRule.scenario.onActivity {
            val launch = it.intent
            // The link carries the code in lower case, yet the field has to end up showing the
            // server's code.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://invite-host.example/j/${code.lowercase()}"))
            // Delivers the link as a new intent to the running activity instead of relaunching it.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link)
            // The test's scenario finds its activity by the launch intent.
            it.intent = launch
        }
        compose.waitForText(code)
        compose.click("Rejoindre la table")
        compose.waitForText("Table $code")
    }

    @Test
    fun scanningTheQrCodeOpensTheCamera() {
        host()
        compose.click("Scanner le QR code")
        // Robolectric records the started intent, so its action shows the camera was asked for.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun findsAPublicTableAndCancelsASearch() {
        host()
        compose.click("Trouver une table publique")
        // At first the host is the only player queued.
        compose.waitForText("Recherche d’une table publique… 1 joueur(s) en attente")
        compose.click("Annuler la recherche")
        // Cancelling is confirmed on the server's single ticket.
        compose.await { server.state.tickets.values.single().status == MatchmakingStatus.CANCELLED }
        compose.click("Trouver une table publique")
        // Two more players queue through the API; together with the host they fill the table of
        // three checked below.
        listOf("a@example.fr" to "Ana", "b@example.fr" to "Bea").forEach { (email, name) ->
            runBlocking { api.enqueue(server.newAccount(email, name).session.accessToken, MatchmakingRequest("appareil-$name")) }
        }
        // The search polls every two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForText("Table ${game.code}")
        assertEquals(3, game.seats.size)
    }

    @Test
    fun playsASecretBallotRoundWithAnotherDeviceThenEndsTheMatch() {
        val other = dealtTable("Adultes", "Léa")
        giveClue(other, "très rapide")
        // The host refuses the first clue: its author gives another one.
        act(other) { compose.click("Refuser") }
        // The refused clue is gone from the server's clue list.
        assertTrue(game.snapshot().clues.isEmpty())
        // With one clue round for three seats (host, Léa and Zoé), three clues end the clue phase.
        repeat(3) { giveClue(other, "indice $it") }
        act(other) { compose.click("Passer à la discussion") }
        compose.type("Écrire à la table", "C’est Zoé !")
        compose.click("Envoyer")
        // The other device receives the chat line.
        compose.await { other.chatMessages.any { it.text == "C’est Zoé !" } }
        act(other) { compose.click("Passer au vote") }
        // The app's two voters accuse Zoé; Zoé abstains.
        act(other) { compose.onAllNodesWithText("Zoé")[0].performClick() }
        // One of the three votes is counted.
        compose.waitForText("1 / 3 votes")
        act(other) { compose.click("S’abstenir") }
        // The other device's abstention completes the vote.
        act(other) { other.vote(other.controlledPlayerIds.single(), null) }
        waitForPhase(RoomPhase.ROUND_RESULT)
        act(other) { compose.click("Manche suivante") }
        waitForPhase(RoomPhase.ROLE_REVEAL)
        // The host asks to end the match, then confirms.
        compose.click("Terminer la partie")
        act(other) { compose.click("Terminer") }
        assertEquals(RoomPhase.ENDED, other.access?.snapshot?.phase)
        // Ending the match recorded one match on the other account.
        assertEquals(1, server.state.accounts.values.first { it.displayName == "Zoé" }.matches.size)
    }

    @Test
    fun playsACollectiveRoundWithAReprieveAGuessAndAnUnknownVoteMode() {
        val other = dealtTable("Famille", "Léa")
        repeat(3) { giveClue(other, "indice $it") }
        act(other) { compose.click("Passer à la discussion") }
        act(other) { compose.click("Passer au vote") }
        // Eliminating nobody is a reprieve that returns to discussion.
        act(other) { compose.click("N’éliminer personne") }
        assertEquals(RoomPhase.DISCUSSION, game.phase)
        // A newer server's vote mode: this version cannot vote, the others can.
        game.newerVoteMode = "RANKED"
        act(other) { compose.click("Passer au vote") }
        compose.waitForText("Vote indisponible")
        game.newerVoteMode = null
        // Clearing the mode changes nothing on the devices until the server broadcasts the room
        // again.
        runBlocking { server.state.broadcast(game) }
        compose.waitForText("Verdict de la table")
        // The impostor's seat is read from the members' private states, where roles are held.
        val impostor = game.members.flatMap { game.privateState(it).players }.first { it.role == RoomRole.IMPOSTOR }.playerId
        // Taps the last node showing the impostor's name.
        act(other) { compose.onAllNodesWithText(game.seats.first { it.id == impostor }.name).let { it[it.fetchSemanticsNodes().size - 1] }.performClick() }
        assertEquals(RoomPhase.IMPOSTOR_GUESS, game.phase)
        // The guess comes from whichever device controls the impostor's seat.
        if (impostor in other.controlledPlayerIds) {
            act(other) { other.submitGuess(impostor, "pas le mot") }
        } else {
            compose.type("Le mot secret", "pas le mot")
            act(other) { compose.click("Proposer ce mot") }
        }
        compose.waitForText("L’équipe a gagné la manche !")
    }

    @Test
    fun ratesAndReportsAPlayerFromTheRecap() {
        val other = dealtTable("Famille", "Léa")
        act(other) { compose.click("Passer à la discussion") }
        // Nobody is accused three times: two reprieves, then a draw.
        repeat(3) {
            act(other) { compose.click("Passer au vote") }
            act(other) { compose.click("N’éliminer personne") }
        }
        waitForPhase(RoomPhase.ROUND_RESULT)
        // The app's rating is recorded on the server as one positive vote for Zoé.
        compose.click("👍")
        compose.waitForText("Avis donné")
        compose.click("Signaler")
        // A report also adds a block against Zoé on the server.
        compose.waitForText("Signalement envoyé et joueur bloqué.")
        val zoe = server.state.accounts.values.first { it.displayName == "Zoé" }
        assertEquals(1, zoe.positiveVotes)
        assertTrue(server.state.blocks.any { it.second == zoe.id })
        other.leave()
    }

    @Test
    fun joinsTheVoiceAndAsksForTheMicrophone() {
        val identity = host()
        compose.click("Famille")
        // With the microphone allowed, joining the voice opens it at once.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.click("Rejoindre le vocal")
        // Everyone may speak in the lobby, so the microphone opens; the toggle closes it.
        compose.waitForText("Micro ouvert")
        // Joining another table leaves this table's voice, and that table's voice opens anew.
        val other = server.newAccount("zoe@example.fr", "Zoé")
        val code = runBlocking { api.createRoom(other.session.accessToken, CreatePrivateRoomRequest("autre", defaultRoomConfig(RoomPartyType.FAMILY))) }.snapshot.code
        // The app's own room controller joins the other table with the host's token.
        compose.viewModel.room.join(identity.session.accessToken, code, emptyList(), true)
        compose.waitForText("Table $code")
        compose.click("Rejoindre le vocal")
        compose.waitForText("Micro ouvert")
        compose.click("Couper ou rouvrir mon micro")
        compose.waitForText("Micro fermé")
        compose.click("Quitter")
        // With the permission denied, joining the voice asks for it, and the test answers the
        // request as denied.
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO)
        compose.click("Famille")
        compose.click("Rejoindre le vocal")
        val request = shadowOf(compose.activity).lastRequestedPermission
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitForText("Micro bloqué")
        compose.click("Ouvrir les réglages")
        // The settings button opens the app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun reportsAnUnreadableFrameOnceReconnectsThenGivesUpAndLeaves() {
        host("Léa")
        compose.click("Famille")
        compose.waitForText("Distribuer les rôles")
        // A frame with a newer protocol version than the app reads.
        val newer = """{"protocolVersion":2,"messageId":"m","sessionId":"${game.id}","revision":9,"visibility":"PUBLIC","kind":"ROOM_EVENT"}"""
        // The host is the room's only member, with one socket.
        val socket = game.members.single().sockets.single()
        runBlocking { socket.send(Frame.Text(newer)) }
        compose.waitForText("Cette partie utilise une version du jeu plus récente que la tienne. Mets Kibluff à jour pour la suivre.")
        // Reported once: a second unreadable frame shows nothing more.
        compose.viewModel.room.clearBanner()
        // Another newer frame and an empty object follow; neither brings the banner back.
        runBlocking { socket.send(Frame.Text(newer)); socket.send(Frame.Text("{}")) }
        // The real pause gives the socket's reader thread time to deliver both frames before the
        // check.
        Thread.sleep(500)
        compose.waitForIdle()
        assertNull(compose.viewModel.room.banner)
        // Stopping the server drops the socket and starts the reconnect loop.
        server.stop()
        compose.waitForText("Reconnexion…", substring = true)
        // Five retries, 1 + 2 + 4 + 8 + 8 seconds apart, then the room gives up.
        listOf(1L, 2, 4, 8, 8).forEach {
            // idleFor advances the main looper's clock to fire each retry delay; the short sleep
            // leaves time for the attempt off the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(it))
            compose.waitForIdle()
            Thread.sleep(300)
        }
        // After the last retry the room reports the connection as lost.
        compose.waitForText("Connexion perdue", substring = true)
        compose.click("Quitter")
        compose.waitForText("Tables en ligne")
        // Quitting clears the room access.
        assertNull(compose.viewModel.room.access)
    }
}

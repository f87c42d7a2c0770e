/*
 * Memory of the stand-in game server (see GameServer.kt): accounts and their sessions, mail sent,
 * and what the rooms and the store add. Every route works on it under [ServerState.locked].
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.account.AccountMatchSummary
import com.peldazo.imposteur.account.AccountSystemMessage
import com.peldazo.imposteur.account.AdultAccount
import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.IdentityProvider
import com.peldazo.imposteur.account.NotificationPreferences
import com.peldazo.imposteur.account.SessionTokens
import com.peldazo.imposteur.android.SignedRevocationList
import com.peldazo.imposteur.moderation.ActiveSanction
import com.peldazo.imposteur.moderation.ReportCategory
import com.peldazo.imposteur.moderation.SanctionAppeal
import io.ktor.http.HttpStatusCode
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID

/** The Google client id that the app's google_server_client_id names for this stand-in. */
const val STAND_IN_GOOGLE_CLIENT_ID = "kibluff-stand-in.apps.googleusercontent.com"

/** An e-mail the server would send; [code] is what the reader types into the app. */
data class Mail(val to: String, val subject: String, val code: String)

class Account(val id: String, var displayName: String, var publicUsername: String, var colorHex: String) {
    var email: String? = null
    var passwordHash: String? = null
    var googleSubject: String? = null
    var avatarId: String? = null
    var mascotId: String? = null
    val providers = mutableSetOf<IdentityProvider>()
    val profiles = mutableListOf<FamilyProfile>()
    var notifications = NotificationPreferences()
    val messages = mutableListOf<AccountSystemMessage>()
    val sanctions = mutableListOf<ActiveSanction>()
    val appeals = mutableListOf<SanctionAppeal>()
    /** Matches played, newest last. */
    val matches = mutableListOf<AccountMatchSummary>()
    var positiveVotes = 0
    var negativeVotes = 0
    val wallet = StoreWallet()

    fun toAdult() = AdultAccount(id, publicUsername, displayName, colorHex, null, avatarId, mascotId, providers.toSet())
}

class Session(val accountId: String, var refreshToken: String, var refreshExpiresAt: Long)

class AccessGrant(val session: Session, val expiresAt: Long)

class ServerState(val googleClientId: String = STAND_IN_GOOGLE_CLIENT_ID) {
    var accessTtlSeconds = 3_600L
    var refreshTtlSeconds = 30L * 24 * 3_600
    val outbox = mutableListOf<Mail>()
    val accounts = linkedMapOf<String, Account>()
    /** Google sign-in nonces this server issued and not yet used, with their expiry. */
    val nonces = mutableMapOf<String, Long>()
    val sessions = mutableListOf<Session>()
    val accessGrants = mutableMapOf<String, AccessGrant>()
    /** Friendships and requests as (from, to) pairs of account ids; a friendship is stored both ways. */
    val friendships = mutableSetOf<Pair<String, String>>()
    val friendRequests = mutableSetOf<Pair<String, String>>()
    val blocks = mutableSetOf<Pair<String, String>>()
    val rooms = linkedMapOf<String, RoomGame>()
    val tickets = linkedMapOf<String, Ticket>()
    /** Reputation votes as (voter, target, room) and reports as (reporter, target, category). */
    val reputationVotes = mutableSetOf<Triple<String, String, String>>()
    val reports = mutableListOf<Triple<String, String, ReportCategory>>()
    /** The signed content-revocation list served, none until a test publishes one. */
    var revocations: SignedRevocationList? = null
    private val random = SecureRandom()

    fun now(): Long = System.currentTimeMillis() / 1_000

    fun <T> locked(block: ServerState.() -> T): T = synchronized(this) { block() }

    fun send(mail: Mail) {
        outbox += mail
        println("[e-mail to ${mail.to}] ${mail.subject} : ${mail.code}")
    }

    fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun code(): String = "%06d".format(random.nextInt(1_000_000))

    fun hash(password: String, salt: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    fun timestamp(): String = Instant.ofEpochSecond(now()).toString()

    fun openSession(account: Account): SessionTokens {
        val session = Session(account.id, token(), now() + refreshTtlSeconds)
        sessions += session
        return grant(session)
    }

    private fun grant(session: Session): SessionTokens {
        val access = token()
        val expiresAt = now() + accessTtlSeconds
        accessGrants[access] = AccessGrant(session, expiresAt)
        return SessionTokens(access, session.refreshToken, expiresAt, session.refreshExpiresAt)
    }

    /** A refresh token works once: the session moves on to a new one. */
    fun refresh(refreshToken: String): SessionTokens {
        val session = sessions.firstOrNull { it.refreshToken == refreshToken && it.refreshExpiresAt > now() }
            ?: refuse(HttpStatusCode.Unauthorized, "Session inconnue ou expirée")
        session.refreshToken = token()
        return grant(session)
    }

    /** Ends the session of [refreshToken], with every access token it issued. */
    fun revoke(refreshToken: String) {
        sessions.filter { it.refreshToken == refreshToken }.forEach(::endSession)
    }

    fun endSession(session: Session) {
        sessions -= session
        accessGrants.values.removeIf { it.session === session }
    }

    fun accountFor(accessToken: String?): Account? {
        val grant = accessToken?.let(accessGrants::get) ?: return null
        if (grant.expiresAt <= now() || grant.session !in sessions) return null
        return accounts[grant.session.accountId]
    }

    fun accountNamed(username: String): Account? = accounts.values.firstOrNull { it.publicUsername == username }

    fun newId(): String = UUID.randomUUID().toString()
}

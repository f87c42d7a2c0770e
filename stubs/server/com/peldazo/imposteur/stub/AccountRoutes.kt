/*
 * Account routes of the stand-in game server (see GameServer.kt): sign-in by Google or e-mail,
 * sessions, the account, its family profiles, friends, progression and moderation.
 */
package com.peldazo.imposteur.stub

import com.peldazo.imposteur.account.AccountHistoryResponse
import com.peldazo.imposteur.account.AccountLifetimeStats
import com.peldazo.imposteur.account.AccountProgressionResponse
import com.peldazo.imposteur.account.AccountSystemMessage
import com.peldazo.imposteur.account.AchievementProgress
import com.peldazo.imposteur.account.AuthCapabilitiesResponse
import com.peldazo.imposteur.account.AuthNonceResponse
import com.peldazo.imposteur.account.EmailActionRequest
import com.peldazo.imposteur.account.EmailActionResponse
import com.peldazo.imposteur.account.EmailLoginRequest
import com.peldazo.imposteur.account.EmailPasswordResetRequest
import com.peldazo.imposteur.account.EmailRegistrationRequest
import com.peldazo.imposteur.account.EmailResendVerificationRequest
import com.peldazo.imposteur.account.EmailVerificationRequest
import com.peldazo.imposteur.account.EngagementObjective
import com.peldazo.imposteur.account.EngagementObjectivesResponse
import com.peldazo.imposteur.account.FamilyProfile
import com.peldazo.imposteur.account.FamilyProfileInput
import com.peldazo.imposteur.account.IdentityExchangeRequest
import com.peldazo.imposteur.account.IdentityExchangeResponse
import com.peldazo.imposteur.account.IdentityProvider
import com.peldazo.imposteur.account.NotificationPreferences
import com.peldazo.imposteur.account.PartyGroupSummary
import com.peldazo.imposteur.account.PartyPassportResponse
import com.peldazo.imposteur.account.RefreshSessionRequest
import com.peldazo.imposteur.account.RevokeSessionRequest
import com.peldazo.imposteur.account.UpdateAccountProfileRequest
import com.peldazo.imposteur.account.WeeklyChallenge
import com.peldazo.imposteur.account.WeeklyChallengesResponse
import com.peldazo.imposteur.account.normalizedAvatarId
import com.peldazo.imposteur.account.normalizedEmail
import com.peldazo.imposteur.account.normalizedMascotId
import com.peldazo.imposteur.account.requireValid
import com.peldazo.imposteur.account.validatedColorHex
import com.peldazo.imposteur.account.validatedDisplayName
import com.peldazo.imposteur.account.validatedEmailChallengeId
import com.peldazo.imposteur.account.validatedEmailCode
import com.peldazo.imposteur.account.validatedPublicUsername
import com.peldazo.imposteur.moderation.PrivateReputation
import com.peldazo.imposteur.rules.normalizeForComparison
import com.peldazo.imposteur.moderation.ReputationTier
import com.peldazo.imposteur.moderation.SanctionAppeal
import com.peldazo.imposteur.moderation.SanctionAppealRequest
import com.peldazo.imposteur.moderation.SanctionAppealStatus
import com.peldazo.imposteur.moderation.SanctionAppealStatusResponse
import com.peldazo.imposteur.moderation.SeasonRankTitles
import com.peldazo.imposteur.social.FriendLists
import com.peldazo.imposteur.social.FriendRequestInput
import com.peldazo.imposteur.social.PrivateLeaderboard
import com.peldazo.imposteur.social.PrivateLeaderboardEntry
import com.peldazo.imposteur.social.PrivateLeaderboardScope
import com.peldazo.imposteur.social.PublicAdultProfile
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.IsoFields
import java.util.Base64
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Registration challenges, reset codes and password salts live in maps local to accountRoutes,
 * outside ServerState, and every read or write of them happens inside state.locked along with the
 * shared state. An e-mail registration becomes an account only when its mailed code is verified,
 * which also deletes the challenge. A Google sign-in consumes its nonce, so each issued nonce
 * admits one exchange. Mailed codes last 15 minutes and nonces 10, both measured against now().
 */
private const val CODE_TTL_SECONDS = 15 * 60L
private const val NONCE_TTL_SECONDS = 10 * 60L

/** A registration waiting for its e-mail code. */
private class Challenge(val id: String, val email: String, val passwordHash: String, val salt: String, val displayName: String) {
    var code = ""
    var expiresAt = 0L
}

private class ResetCode(val code: String, val expiresAt: Long)

/** The account that the request's bearer token belongs to; 401 without a valid token. */
fun ServerState.caller(call: ApplicationCall): Account =
    accountFor(call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim())
        ?: refuse(HttpStatusCode.Unauthorized, "Jeton absent, expiré ou révoqué")

fun ApplicationCall.pathId(name: String = "id"): String = parameters[name] ?: refuse(HttpStatusCode.NotFound, "Identifiant manquant")

fun Route.accountRoutes(state: ServerState) {
    val challenges = mutableMapOf<String, Challenge>()
    val resetCodes = mutableMapOf<String, ResetCode>()
    val salts = mutableMapOf<String, String>()

    fun ServerState.signedIn(account: Account) =
        IdentityExchangeResponse(openSession(account), account.toAdult(), account.profiles.toList())

    post("/v1/auth/nonce") {
        call.respond(state.locked {
            val nonce = token()
            nonces[nonce] = now() + NONCE_TTL_SECONDS
            AuthNonceResponse(nonce, nonces.getValue(nonce))
        })
    }
    get("/v1/auth/capabilities") { call.respond(AuthCapabilitiesResponse(emailAuthenticationEnabled = true)) }

    post("/v1/auth/exchange") {
        val request = call.receive<IdentityExchangeRequest>().requireValid(requireNonce = true)
        call.respond(state.locked {
            if (request.provider != IdentityProvider.GOOGLE) refuse(HttpStatusCode.BadRequest, "Fournisseur non pris en charge")
            val claims = runCatching {
                serverJson.parseToJsonElement(String(Base64.getUrlDecoder().decode(request.identityToken.split('.')[1]))).jsonObject
            }.getOrNull() ?: refuse(HttpStatusCode.Unauthorized, "Jeton d’identité illisible")
            fun claim(name: String) = claims[name]?.jsonPrimitive?.content
            val nonce = claim("nonce")
            // Only a nonce that this server issued, unexpired and unused, ties the token to a sign-in.
            val expiry = nonce?.let(nonces::remove)
            if (nonce != request.nonce || expiry == null || expiry < now()) refuse(HttpStatusCode.Unauthorized, "Nonce inconnu")
            if (claim("aud") != googleClientId) refuse(HttpStatusCode.Unauthorized, "Jeton destiné à un autre client")
            val subject = claim("sub") ?: refuse(HttpStatusCode.Unauthorized, "Jeton sans sujet")
            val account = accounts.values.firstOrNull { it.googleSubject == subject }
                ?: createAccount(claim("name") ?: claim("email")?.substringBefore('@') ?: "Joueur").also { it.googleSubject = subject }
            account.providers += IdentityProvider.GOOGLE
            signedIn(account)
        })
    }

    post("/v1/auth/email/register") {
        val request = call.receive<EmailRegistrationRequest>().requireValid()
        call.respond(state.locked {
            val email = normalizedEmail(request.email)
            val salt = token()
            val challenge = Challenge(newId(), email, hash(request.password, salt), salt, validatedDisplayName(request.displayName))
            challenges[challenge.id] = challenge
            mailCode(challenge)
            EmailActionResponse(accepted = true, challengeId = challenge.id)
        })
    }
    post("/v1/auth/email/resend-verification") {
        val request = call.receive<EmailResendVerificationRequest>().requireValid()
        call.respond(state.locked {
            val challenge = challenges[validatedEmailChallengeId(request.challengeId)]
                ?.takeIf { it.email == normalizedEmail(request.email) }
                ?: refuse(HttpStatusCode.NotFound, "Inscription inconnue")
            mailCode(challenge)
            EmailActionResponse(accepted = true, challengeId = challenge.id)
        })
    }
    post("/v1/auth/email/verify") {
        val request = call.receive<EmailVerificationRequest>().requireValid()
        call.respond(state.locked {
            val challenge = challenges[validatedEmailChallengeId(request.challengeId)]
            if (challenge == null || challenge.email != normalizedEmail(request.email) ||
                challenge.code != validatedEmailCode(request.code) || challenge.expiresAt < now()
            ) refuse(HttpStatusCode.Unauthorized, "Code invalide ou expiré")
            challenges -= challenge.id
            if (accounts.values.any { it.email == challenge.email }) refuse(HttpStatusCode.Conflict, "Adresse déjà inscrite")
            val account = createAccount(challenge.displayName)
            account.email = challenge.email
            account.passwordHash = challenge.passwordHash
            salts[account.id] = challenge.salt
            account.providers += IdentityProvider.EMAIL
            signedIn(account)
        })
    }
    post("/v1/auth/email/login") {
        val request = call.receive<EmailLoginRequest>().requireValid()
        call.respond(state.locked {
            val email = normalizedEmail(request.email)
            val account = accounts.values.firstOrNull { it.email == email }
            val salt = account?.let { salts[it.id] }
            if (account == null || salt == null || account.passwordHash != hash(request.password, salt)) {
                refuse(HttpStatusCode.Unauthorized, "Adresse ou mot de passe incorrect")
            }
            signedIn(account)
        })
    }
    post("/v1/auth/email/password-reset/request") {
        val request = call.receive<EmailActionRequest>().requireValid()
        call.respond(state.locked {
            val email = normalizedEmail(request.email)
            // The answer is the same whether or not the account exists.
            if (accounts.values.any { it.email == email }) {
                val reset = ResetCode(code(), now() + CODE_TTL_SECONDS)
                resetCodes[email] = reset
                send(Mail(email, "Réinitialisation de ton mot de passe Kibluff", reset.code))
            }
            EmailActionResponse(accepted = true)
        })
    }
    post("/v1/auth/email/password-reset/confirm") {
        val request = call.receive<EmailPasswordResetRequest>().requireValid()
        state.locked {
            val email = normalizedEmail(request.email)
            val reset = resetCodes[email]
            val account = accounts.values.firstOrNull { it.email == email }
            if (account == null || reset == null || reset.code != validatedEmailCode(request.code) || reset.expiresAt < now()) {
                refuse(HttpStatusCode.Unauthorized, "Code invalide ou expiré")
            }
            resetCodes -= email
            val salt = token()
            salts[account.id] = salt
            account.passwordHash = hash(request.newPassword, salt)
            // A new password ends every open session of the account.
            sessions.filter { it.accountId == account.id }.forEach(::endSession)
        }
        call.respond(HttpStatusCode.NoContent)
    }
    post("/v1/auth/refresh") {
        val request = call.receive<RefreshSessionRequest>().requireValid()
        call.respond(state.locked { refresh(request.refreshToken) })
    }
    post("/v1/auth/revoke") {
        val request = call.receive<RevokeSessionRequest>().requireValid()
        state.locked { revoke(request.refreshToken) }
        call.respond(HttpStatusCode.NoContent)
    }

    patch("/v1/account/profile") {
        val request = call.receive<UpdateAccountProfileRequest>()
        call.respond(state.locked {
            val account = caller(call)
            request.displayName?.let { account.displayName = validatedDisplayName(it) }
            request.avatarId?.let { account.avatarId = normalizedAvatarId(it) }
            request.selectedMascotId?.let { account.mascotId = normalizedMascotId(it) }
            request.colorHex?.let { account.colorHex = validatedColorHex(it) }
            account.toAdult()
        })
    }
    delete("/v1/account") {
        state.locked {
            val account = caller(call)
            accounts -= account.id
            sessions.filter { it.accountId == account.id }.forEach(::endSession)
            friendships.removeIf { account.id in it.toList() }
            friendRequests.removeIf { account.id in it.toList() }
            blocks.removeIf { account.id in it.toList() }
        }
        call.respond(HttpStatusCode.NoContent)
    }
    get("/v1/account/messages") { call.respond(state.locked { caller(call).messages.toList() }) }
    post("/v1/account/messages/{id}/read") {
        call.respond(state.locked {
            val account = caller(call)
            val index = account.messages.indexOfFirst { it.id == call.pathId() }
            if (index < 0) refuse(HttpStatusCode.NotFound, "Message inconnu")
            account.messages[index] = account.messages[index].let { it.copy(readAt = it.readAt ?: timestamp()) }
            account.messages[index]
        })
    }

    get("/v1/family-profiles") { call.respond(state.locked { caller(call).profiles.toList() }) }
    post("/v1/family-profiles") {
        val input = call.receive<FamilyProfileInput>().requireValid()
        call.respond(state.locked {
            FamilyProfile(newId(), input.name.trim(), input.ageBand, input.colorHex.uppercase(), input.avatarURL)
                .also { caller(call).profiles += it }
        })
    }
    put("/v1/family-profiles/{id}") {
        val input = call.receive<FamilyProfileInput>().requireValid()
        call.respond(state.locked {
            val profiles = caller(call).profiles
            val index = profiles.indexOfFirst { it.id == call.pathId() }
            if (index < 0) refuse(HttpStatusCode.NotFound, "Profil inconnu")
            profiles[index] = profiles[index].copy(name = input.name.trim(), ageBand = input.ageBand, colorHex = input.colorHex.uppercase(), avatarURL = input.avatarURL)
            profiles[index]
        })
    }
    delete("/v1/family-profiles/{id}") {
        state.locked {
            if (!caller(call).profiles.removeIf { it.id == call.pathId() }) refuse(HttpStatusCode.NotFound, "Profil inconnu")
        }
        call.respond(HttpStatusCode.NoContent)
    }

    get("/v1/account/progression") { call.respond(state.locked { progressionOf(caller(call)) }) }
    get("/v1/account/challenges") { call.respond(state.locked { challengesOf(caller(call)) }) }
    get("/v1/account/engagement/objectives") { call.respond(state.locked { objectivesOf(caller(call)) }) }
    get("/v1/account/engagement/passport") { call.respond(state.locked { passportOf(caller(call)) }) }
    get("/v1/account/history") {
        call.respond(state.locked { caller(call).let { AccountHistoryResponse(lifetimeStats(it), it.matches.reversed()) } })
    }
    get("/v1/account/engagement/notifications") { call.respond(state.locked { caller(call).notifications }) }
    put("/v1/account/engagement/notifications") {
        val preferences = call.receive<NotificationPreferences>()
        require(preferences.quietStart in 0..23 && preferences.quietEnd in 0..23 && preferences.maxPerDay in 0..10) {
            "Préférences de notification hors limites"
        }
        call.respond(state.locked { caller(call).also { it.notifications = preferences }.notifications })
    }

    get("/v1/friends") { call.respond(state.locked { friendListsOf(caller(call)) }) }
    post("/v1/friends/requests") {
        val username = validatedPublicUsername(call.receive<FriendRequestInput>().publicUsername)
        state.locked {
            val account = caller(call)
            val target = accountNamed(username)?.takeIf { it.id != account.id && (it.id to account.id) !in blocks }
                ?: refuse(HttpStatusCode.NotFound, "Pseudo inconnu")
            if (friendRequests.remove(target.id to account.id)) {
                befriend(account, target)
            } else if ((account.id to target.id) !in friendships) {
                friendRequests += account.id to target.id
                target.messages += AccountSystemMessage(
                    newId(), "social", "Nouvelle invitation", "${account.displayName} (@${account.publicUsername}) t’invite à devenir amis.", timestamp(),
                )
            }
        }
        call.respond(HttpStatusCode.NoContent)
    }
    post("/v1/friends/{id}/accept") {
        state.locked {
            val account = caller(call)
            val from = accounts[call.pathId()]
            if (from == null || !friendRequests.remove(from.id to account.id)) refuse(HttpStatusCode.NotFound, "Aucune invitation de ce compte")
            befriend(account, from)
        }
        call.respond(HttpStatusCode.NoContent)
    }
    delete("/v1/friends/{id}") {
        state.locked { unfriend(caller(call).id, call.pathId()) }
        call.respond(HttpStatusCode.NoContent)
    }
    post("/v1/friends/{id}/block") {
        state.locked {
            val account = caller(call)
            val other = accounts[call.pathId()]?.takeIf { it.id != account.id } ?: refuse(HttpStatusCode.NotFound, "Compte inconnu")
            unfriend(account.id, other.id)
            blocks += account.id to other.id
        }
        call.respond(HttpStatusCode.NoContent)
    }
    delete("/v1/friends/{id}/block") {
        state.locked { blocks -= caller(call).id to call.pathId() }
        call.respond(HttpStatusCode.NoContent)
    }

    get("/v1/moderation/reputation") { call.respond(state.locked { reputationOf(caller(call)) }) }
    get("/v1/moderation/appeals") { call.respond(state.locked { appealsOf(caller(call)) }) }
    post("/v1/moderation/appeals") {
        val message = call.receive<SanctionAppealRequest>().message.trim()
        require(message.isNotEmpty() && message.length <= 1_000) { "La contestation doit faire 1 à 1 000 caractères" }
        call.respond(state.locked {
            val account = caller(call)
            if (!appealsOf(account).hasActiveSanction) refuse(HttpStatusCode.Conflict, "Aucune sanction à contester")
            SanctionAppeal(newId(), message, SanctionAppealStatus.PENDING, createdAtEpochSeconds = now()).also { account.appeals += it }
        })
    }
    get("/v1/leaderboards/private") {
        val scope = PrivateLeaderboardScope.valueOf(call.request.queryParameters["scope"] ?: PrivateLeaderboardScope.FAMILY.name)
        call.respond(state.locked { leaderboardOf(caller(call), scope) })
    }
}

private fun ServerState.mailCode(challenge: Challenge) {
    challenge.code = code()
    challenge.expiresAt = now() + CODE_TTL_SECONDS
    send(Mail(challenge.email, "Ton code de vérification Kibluff", challenge.code))
}

/** A new account, with a public username made unique from its display name. */
fun ServerState.createAccount(displayName: String): Account {
    val name = validatedDisplayName(displayName)
    val base = normalizeForComparison(name).filter { it in 'a'..'z' || it in '0'..'9' }.padEnd(3, '0').take(24)
    val username = generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }
        .first { accountNamed(it) == null && runCatching { validatedPublicUsername(it) }.isSuccess }
    val account = Account(newId(), name, username, "7767FF")
    account.messages += AccountSystemMessage(newId(), "welcome", "Bienvenue sur Kibluff", "Ton pseudo public est @$username.", timestamp())
    accounts[account.id] = account
    return account
}

private fun ServerState.befriend(a: Account, b: Account) {
    friendships += a.id to b.id
    friendships += b.id to a.id
}

private fun ServerState.unfriend(a: String, b: String) {
    friendships -= a to b
    friendships -= b to a
    friendRequests -= a to b
    friendRequests -= b to a
}

private fun Account.toPublic() = PublicAdultProfile(id, publicUsername, displayName, colorHex, null, avatarId, mascotId)

private fun ServerState.friendListsOf(account: Account): FriendLists {
    fun others(pairs: Set<Pair<String, String>>, mine: (Pair<String, String>) -> String?) =
        pairs.mapNotNull(mine).mapNotNull(accounts::get).map { it.toPublic() }
    val blocked = blocks.filter { it.first == account.id }.map { it.second }
    return FriendLists(
        friends = others(friendships) { (from, to) -> to.takeIf { from == account.id } },
        incoming = others(friendRequests) { (from, to) -> from.takeIf { to == account.id } },
        outgoing = others(friendRequests) { (from, to) -> to.takeIf { from == account.id } },
        blocked = blocked.mapNotNull(accounts::get).map { it.toPublic() },
        blockedAccountIds = blocked,
    )
}

/** The account's own seat in a match: the one under its public username, not a family profile. */
private fun Account.seatIn(match: com.peldazo.imposteur.account.AccountMatchSummary) =
    match.players.firstOrNull { it.familyProfileId == null && it.publicUsername == publicUsername }

fun lifetimeStats(account: Account): AccountLifetimeStats {
    val seats = account.matches.mapNotNull { account.seatIn(it) }
    return AccountLifetimeStats(gamesPlayed = seats.size, gamesWon = seats.count { it.won }, totalScore = seats.sumOf { it.score })
}

private fun progressionOf(account: Account): AccountProgressionResponse {
    val stats = lifetimeStats(account)
    val xp = stats.gamesPlayed * 50L + stats.gamesWon * 25L + stats.totalScore * 10L
    // Level n needs 100 × n more xp than level n - 1.
    var level = 1
    var floor = 0L
    while (xp >= floor + 100L * level) floor += 100L * level++
    val achievements = listOf(
        AchievementProgress("first_match", minOf(stats.gamesPlayed, 1), 1, stats.gamesPlayed >= 1),
        AchievementProgress("first_win", minOf(stats.gamesWon, 1), 1, stats.gamesWon >= 1),
        AchievementProgress("ten_matches", minOf(stats.gamesPlayed, 10), 10, stats.gamesPlayed >= 10),
    )
    return AccountProgressionResponse(xp, level, xp - floor, 100L * level, achievements.filter { it.earned }.map { it.code }, achievements)
}

private fun ServerState.matchesSince(account: Account, epochSeconds: Long) =
    account.matches.filter { it.endedAtEpochSeconds >= epochSeconds }.mapNotNull { account.seatIn(it) }

private fun ServerState.weekStart(): Long {
    val today = LocalDate.ofEpochDay(now() / 86_400)
    return today.minusDays(today.dayOfWeek.value - 1L).toEpochDay() * 86_400
}

private fun ServerState.challengesOf(account: Account): WeeklyChallengesResponse {
    val today = LocalDate.ofEpochDay(now() / 86_400)
    val week = matchesSince(account, weekStart())
    return WeeklyChallengesResponse(
        "%d-W%02d".format(today.get(IsoFields.WEEK_BASED_YEAR), today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
        listOf(
            WeeklyChallenge("play_three_matches", minOf(week.size, 3), 3, rewardXp = 100),
            WeeklyChallenge("win_a_match", minOf(week.count { it.won }, 1), 1, rewardXp = 50),
        ),
    )
}

private fun ServerState.objectivesOf(account: Account): EngagementObjectivesResponse {
    val today = LocalDate.ofEpochDay(now() / 86_400)
    val day = matchesSince(account, today.atStartOfDay().toEpochSecond(ZoneOffset.UTC))
    val week = matchesSince(account, weekStart())
    val daily = EngagementObjective("daily", today.toString(), "play_a_match", minOf(day.size, 1), 1, 30, 0, day.isNotEmpty(), false)
    val weekly = EngagementObjective("weekly", challengesOf(account).weekId, "win_two_matches", minOf(week.count { it.won }, 2), 2, 80, 0, week.count { it.won } >= 2, false)
    return EngagementObjectivesResponse(primary = listOf(daily, weekly).firstOrNull { !it.completed }, daily = daily, weekly = weekly)
}

private fun passportOf(account: Account): PartyPassportResponse {
    val stats = lifetimeStats(account)
    val groups = account.matches.groupBy { match -> match.players.map { it.name }.sorted() }
    return PartyPassportResponse(
        gamesPlayed = stats.gamesPlayed,
        gamesWon = stats.gamesWon,
        uniqueGroups = groups.size,
        recentGroups = groups.map { (names, matches) ->
            PartyGroupSummary(names.joinToString("|").hashCode().toUInt().toString(16), matches.maxOf { it.endedAtEpochSeconds }, matches.size, names)
        }.sortedByDescending { it.lastPlayedAtEpochSeconds }.take(5),
    )
}

fun ServerState.reputationOf(account: Account): PrivateReputation {
    val tier = when {
        account.negativeVotes >= 10 -> ReputationTier.RESTRICTED
        account.negativeVotes >= 5 && account.negativeVotes > account.positiveVotes -> ReputationTier.WATCHLIST
        account.positiveVotes >= 10 && account.negativeVotes == 0 -> ReputationTier.EXEMPLARY
        account.positiveVotes > account.negativeVotes -> ReputationTier.GOOD
        else -> ReputationTier.NEUTRAL
    }
    // The season ranks the accounts that played, by total score.
    val ranked = accounts.values.filter { it.matches.isNotEmpty() }.sortedByDescending { lifetimeStats(it).totalScore }
    val rank = ranked.indexOf(account).takeIf { it >= 0 }?.plus(1)
    return PrivateReputation(tier, account.positiveVotes, account.negativeVotes, seasonRank = rank, seasonTitle = rank?.let(SeasonRankTitles::titleFor))
}

fun ServerState.appealsOf(account: Account): SanctionAppealStatusResponse {
    val active = account.sanctions.filter { (it.expiresAtEpochSeconds ?: Long.MAX_VALUE) > now() }
    return SanctionAppealStatusResponse(active.isNotEmpty(), active, account.appeals.toList())
}

private fun leaderboardOf(account: Account, scope: PrivateLeaderboardScope): PrivateLeaderboard {
    val stats = lifetimeStats(account)
    val rows = mutableListOf(PrivateLeaderboardEntry(0, account.id, account.displayName, account.colorHex, stats.totalScore, stats.gamesPlayed, stats.gamesWon))
    if (scope == PrivateLeaderboardScope.FAMILY) account.profiles.forEach { profile ->
        val seats = account.matches.mapNotNull { match -> match.players.firstOrNull { it.familyProfileId == profile.id } }
        rows += PrivateLeaderboardEntry(0, profile.id, profile.name, profile.colorHex, seats.sumOf { it.score }, seats.size, seats.count { it.won }, isChildProfile = true)
    }
    return PrivateLeaderboard(scope, rows.sortedByDescending { it.score }.mapIndexed { index, row -> row.copy(rank = index + 1) })
}

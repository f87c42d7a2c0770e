package com.peldazo.imposteur.android

import android.content.Context
import com.peldazo.imposteur.account.AdultAccount
import com.peldazo.imposteur.account.SessionTokens
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the signed-in session across launches in the app's private preferences, which no other app
 * can read. The host this build runs on has no Android Keystore, so nothing is encrypted on top.
 */
internal class SecureSessionStore(context: Context) {
    @Serializable
    data class StoredSession(val account: AdultAccount, val tokens: SessionTokens)

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    /** Null when nothing is stored, or when the stored session no longer decodes. */
    fun restore(): StoredSession? = preferences.getString(SESSION_KEY, null)?.let { stored ->
        runCatching { json.decodeFromString(StoredSession.serializer(), stored) }.getOrNull()
    }

    fun save(session: StoredSession) {
        preferences.edit().putString(SESSION_KEY, json.encodeToString(StoredSession.serializer(), session)).apply()
    }

    fun clear() {
        preferences.edit().remove(SESSION_KEY).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "kibluff-session"
        const val SESSION_KEY = "session"
    }
}

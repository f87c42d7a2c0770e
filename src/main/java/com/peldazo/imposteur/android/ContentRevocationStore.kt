package com.peldazo.imposteur.android

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Local state of the signed content-revocation list.
 *
 * This store fetches the current list through [ImposteurApi], checks its signature and
 * remembers it across launches, so it still applies offline.
 *
 * Tolerant: a failure to fetch the list → revocation simply does not apply this time,
 * and the cached one is kept.
 */
class ContentRevocationStore(
    context: Context,
    private val api: ImposteurApi,
    private val verificationKey: PublicKey? = embeddedKey(),
) {
    private val appContext = context.applicationContext

    private val preferences by lazy {
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate keeps writes
     * to the Compose state below on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Ids of the blacklisted pairs, empty until a signed list has been applied. */
    var revokedKeys by mutableStateOf<Set<String>>(emptySet())
        private set

    /** Version of the applied list — monotonic, 0 while nothing has been applied. */
    var version by mutableStateOf(0)
        private set

    /**
     * Whether this build verifies signatures at all. False when no key is embedded:
     * [refresh] then no-ops, and no fetched list is applied.
     */
    val isEnabled: Boolean
        get() = verificationKey != null

    init {
        scope.launch {
            // The cache is read on IO, and only a version newer than the current one is taken. A
            // list already applied through apply() before this read completes is not overwritten
            // by an older cached one.
            withContext(Dispatchers.IO) { decodeCached() }?.let { cached ->
                if (cached.version > version) {
                    revokedKeys = cached.revokedKeys.toSet()
                    version = cached.version
                }
            }
            // Refresh runs after the cache is loaded, so a fetched list must beat the cached
            // version to be applied.
            refresh()
        }
    }

    /** Cancels the refreshes in flight. */
    fun close() {
        scope.cancel()
    }

    /** Fetches the signed list; silent and idempotent in every failure case. */
    suspend fun refresh() {
        if (!isEnabled) return
        val signed = try {
            api.contentRevocations()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            // Fetch failed: nothing to apply, not an error.
            null
        }
        if (signed == null) {
            Log.i(LOG_TAG, "Revocation list unavailable, keeping the cached one")
            return
        }
        apply(signed)
    }

    /**
     * Applies [signed] if it is trustworthy and more recent than what is known.
     *
     * Version monotonicity first, so a replayed older list is rejected, signature second.
     */
    internal suspend fun apply(signed: SignedRevocationList): Boolean {
        // An equal version is also rejected, which makes re-fetching the same list a no-op.
        if (signed.version <= version) {
            Log.w(LOG_TAG, "Revocation list not newer than the applied one — ignored")
            return false
        }
        // ECDSA verification runs off the main thread.
        val valid = withContext(Dispatchers.Default) { isSignatureValid(signed) }
        if (!valid) {
            Log.e(LOG_TAG, "Revocation list signature invalid — ignored")
            return false
        }
        // State is updated before persisting, so a failed write still applies the list for this
        // session but not across launches.
        revokedKeys = signed.revokedKeys.toSet()
        version = signed.version
        withContext(Dispatchers.IO) {
            runCatching {
                preferences.edit()
                    .putString(STORAGE_KEY, json.encodeToString(SignedRevocationList.serializer(), signed))
                    .apply()
            }
        }
        return true
    }

    /**
     * Verification of the list signature against the canonical statement
     * ([contentRevocationCanonicalPayload]).
     *
     * The signature is tried as given, then converted from the raw format (r ∥ s) to
     * ASN.1 DER.
     */
    internal fun isSignatureValid(signed: SignedRevocationList): Boolean {
        val key = verificationKey ?: return false
        val signature = runCatching { Base64.decode(signed.signature, Base64.DEFAULT) }.getOrNull()
            ?: return false
        val payload = contentRevocationCanonicalPayload(signed.version, signed.revokedKeys)
        // The Java ECDSA verifier expects DER. A raw r ∥ s signature (64 bytes for a 256-bit
        // curve) fails here and is retried after conversion.
        if (verify(key, payload, signature)) return true
        val der = derFromRawSignature(signature) ?: return false
        return verify(key, payload, der)
    }

    /**
     * Any exception, such as a malformed signature or an unusable key, counts as invalid.
     */
    private fun verify(key: PublicKey, payload: ByteArray, signature: ByteArray): Boolean = runCatching {
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(payload)
            verify(signature)
        }
    }.getOrDefault(false)

    /** Last applied list kept on disk, if any. */
    private fun decodeCached(): SignedRevocationList? = runCatching {
        // Missing or corrupt stored JSON yields null, as if nothing were cached.
        preferences.getString(STORAGE_KEY, null)
            ?.let { json.decodeFromString(SignedRevocationList.serializer(), it) }
    }.getOrNull()

    private companion object {
        const val LOG_TAG = "ContentRevocation"
        const val PREFERENCES_NAME = "kibluff-content"
        const val STORAGE_KEY = "revocation-list"

        /**
         * Public verification key of the content-revocation list (base64 X.509 EC key).
         *
         * Leaving this value empty disables content revocation: no refresh and no
         * fetched list applied.
         */
        const val PUBLIC_KEY_BASE64 = ""

        fun embeddedKey(): PublicKey? {
            // Whitespace is stripped so the key may be wrapped across lines.
            val encoded = PUBLIC_KEY_BASE64.filterNot(Char::isWhitespace)
            if (encoded.isEmpty()) return null
            return runCatching {
                KeyFactory.getInstance("EC")
                    .generatePublic(X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)))
            }.onFailure {
                // A malformed key would silently disable revocation: say so in the logs.
                Log.e(LOG_TAG, "The embedded revocation public key does not parse", it)
            }.getOrNull()
        }
    }
}

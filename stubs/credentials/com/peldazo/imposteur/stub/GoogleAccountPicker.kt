/*
 * Stand-in for Google's account picker, the credential provider of Google Play services that
 * "Se connecter avec Google" asks through androidx.credentials; this host has none.
 * androidx.credentials finds this class as it finds any provider: through a service whose
 * meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY names it, which [register] adds to the
 * device at run time (the app's manifest names no stand-in). It picks the first Google account of
 * the device's AccountManager and answers with a Google ID token credential built by the googleid
 * library. The token is unsigned: its claims carry the requested nonce and server client id, which
 * the stand-in game server checks.
 */
package com.peldazo.imposteur.stub

import android.accounts.AccountManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class GoogleAccountPicker(private val context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
            ?.let { GetGoogleIdOption.createFrom(it.requestData) }
        val account = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE).firstOrNull()
        executor.execute {
            if (option == null || account == null) {
                callback.onError(NoCredentialException("No Google account on this device"))
                return@execute
            }
            val name = account.name.substringBefore('@')
            val credential = GoogleIdTokenCredential.Builder()
                .setId(account.name)
                .setDisplayName(name)
                .setIdToken(idToken(account.name, name, option))
                .build()
            callback.onResult(GetCredentialResponse(credential))
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The account picker creates no credential")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    private fun idToken(email: String, name: String, option: GetGoogleIdOption): String {
        val subject = MessageDigest.getInstance("SHA-256").digest(email.toByteArray()).take(10).joinToString("") { "%02x".format(it) }
        val claims = buildJsonObject {
            put("iss", "https://accounts.google.com")
            put("aud", option.serverClientId)
            put("sub", subject)
            put("email", email)
            put("name", name)
            option.nonce?.let { put("nonce", it) }
        }
        fun encode(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return "${encode("""{"alg":"none","typ":"JWT"}""")}.${encode(claims.toString())}."
    }

    companion object {
        const val GOOGLE_ACCOUNT_TYPE = "com.google"

        /**
         * The host's part: turns the platform credential service off, so that androidx.credentials
         * looks for providers, and adds the service that names this one.
         */
        fun register(context: Context) {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = context.packageName
                name = "$packageName.GoogleAccountPickerService"
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleAccountPicker::class.java.name)
                }
            })
        }
    }
}

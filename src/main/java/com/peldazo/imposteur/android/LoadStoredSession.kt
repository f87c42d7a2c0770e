package com.peldazo.imposteur.android

/**
 * Reads the saved session from the controller's secure store; the result may be null.
 */
internal suspend fun AccountController.loadStoredSession(): SecureSessionStore.StoredSession? = secureStore.restore()

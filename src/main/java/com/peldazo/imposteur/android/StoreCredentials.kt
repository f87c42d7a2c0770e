package com.peldazo.imposteur.android

/** The signed-in account that the store acts for: its access token and its id. */
data class StoreCredentials(val token: String, val accountId: String)

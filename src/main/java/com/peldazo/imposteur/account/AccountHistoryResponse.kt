/*
 * Serializable payload pairing an account's lifetime totals with a list of per-match summaries.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class AccountHistoryResponse(
    val stats: AccountLifetimeStats,
    val matches: List<AccountMatchSummary>,
)

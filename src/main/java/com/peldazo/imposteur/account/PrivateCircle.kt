package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Cercle prive avec son proprietaire, ses membres et un objectif commun
 * (avancee goalProgress sur la cible goalTarget).
 */
@Serializable
data class PrivateCircle(
    val id: String,
    val name: String,
    val ownerAccountId: String,
    val members: List<CircleMember> = emptyList(),
    val goalProgress: Int = 0,
    val goalTarget: Int = 10
)

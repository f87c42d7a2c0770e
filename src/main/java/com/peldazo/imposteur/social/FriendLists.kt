/*
 * Serializable bundle of profile lists plus blocked account ids; every field defaults to empty, so
 * keys absent from input decode as empty lists.
 */
package com.peldazo.imposteur.social

import kotlinx.serialization.Serializable

@Serializable
data class FriendLists(
    val friends: List<PublicAdultProfile> = emptyList(),
    val incoming: List<PublicAdultProfile> = emptyList(),
    val outgoing: List<PublicAdultProfile> = emptyList(),
    val blocked: List<PublicAdultProfile> = emptyList(),
    val blockedAccountIds: List<String> = emptyList()
)

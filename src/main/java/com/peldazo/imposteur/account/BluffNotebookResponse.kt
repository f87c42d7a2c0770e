/*
 * Serializable response holding season and community progress, memories and collection codes;
 * every property has a default, so missing keys still decode.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

@Serializable
data class BluffNotebookResponse(
    val seasonName: String? = null,
    val seasonProgress: Int = 0,
    val communityProgress: Int = 0,
    val communityTarget: Int = 1,
    val memories: List<BluffMemory> = emptyList(),
    val collectionCodes: List<String> = emptyList(),
)

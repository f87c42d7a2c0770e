/*
 * Three serializable age bands, each encoded and decoded by its camelCase name, such as
 * "sixToNine", rather than its constant name.
 */
package com.peldazo.imposteur.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FamilyAgeBand {
    @SerialName("sixToNine")
    SIX_TO_NINE,

    @SerialName("tenToThirteen")
    TEN_TO_THIRTEEN,

    @SerialName("fourteenToSeventeen")
    FOURTEEN_TO_SEVENTEEN,
}

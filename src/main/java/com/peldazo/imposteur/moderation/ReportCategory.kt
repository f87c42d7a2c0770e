/*
 * Serializable enumeration of six report categories, each encoded by kotlinx under its constant
 * name.
 */
package com.peldazo.imposteur.moderation

import kotlinx.serialization.Serializable

@Serializable
enum class ReportCategory {
    ABUSE,
    HATE,
    HARASSMENT,
    CHEATING,
    SEXUAL_CONTENT,
    OTHER,
}

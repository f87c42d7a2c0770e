package com.peldazo.imposteur.account

import kotlinx.serialization.Serializable

/**
 * Préférences de notification.
 * Désactivées par défaut. Valeurs par défaut :
 *  - la fenêtre de silence [quietStart]–[quietEnd] — par défaut 22h–8h ;
 *  - le plafond [maxPerDay] — par défaut une par jour.
 */
@Serializable
data class NotificationPreferences(
    val enabled: Boolean = false,
    val quietStart: Int = 22,
    val quietEnd: Int = 8,
    val maxPerDay: Int = 1,
)

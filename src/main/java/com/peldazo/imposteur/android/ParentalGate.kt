package com.peldazo.imposteur.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ParentalGate(
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Null means locked; state-backed so Compose readers see changes.
    private var unlockedAt: Long? by mutableStateOf(null)

    /** A grant lasts VALIDITY_MILLIS from unlock(). */
    val isUnlocked: Boolean
        get() = remainingMillis > 0

    /** What is left of the grant, counted from unlock(); 0 once it has run out or when locked. */
    val remainingMillis: Long
        get() = unlockedAt?.let { (VALIDITY_MILLIS - (now() - it)).coerceAtLeast(0) } ?: 0

    fun unlock() {
        unlockedAt = now()
    }

    fun lock() {
        unlockedAt = null
    }

    companion object {
        const val HOLD_MILLIS = 3_000L
        /**
         * 15 × 60 × 1,000 = 900,000 ms.
         */
        const val VALIDITY_MILLIS = 15L * 60L * 1_000L
    }
}

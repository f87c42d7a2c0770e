package com.peldazo.imposteur.rules

/** One local achievement as shown to the table: its stable [code], progress toward [target], and whether it is [earned]. */
data class LocalMilestoneProgress(
    val code: String,
    val progress: Int,
    val target: Int,
    val earned: Boolean,
)

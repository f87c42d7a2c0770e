/*
 * Suspends for a while, then clears the banner on both the room and account controllers.
 */
package com.peldazo.imposteur.android

import kotlinx.coroutines.delay

internal suspend fun clearBannerAfterDelay(
    banner: Banner?,
    room: RoomController,
    account: AccountController,
) {
    // A null banner returns at once and clears nothing.
    banner ?: return
    val duration = if (banner is Banner.Success) 2_500L else 5_000L
    delay(duration)
    room.clearBanner()
    account.clearBanner()
}

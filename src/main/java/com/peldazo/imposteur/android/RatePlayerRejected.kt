/*
 * Rates a review candidate's account negatively, passing false where the approving variant passes
 * true.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.moderation.ReviewCandidate

internal suspend fun ratePlayerRejected(room: RoomController, token: String, candidate: ReviewCandidate) {
    room.ratePlayer(token, candidate.accountId, false)
}

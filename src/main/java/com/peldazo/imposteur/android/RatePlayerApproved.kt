/*
 * Rates a review candidate's account positively through the room controller, using the given
 * token.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.moderation.ReviewCandidate

internal suspend fun ratePlayerApproved(room: RoomController, token: String, candidate: ReviewCandidate) {
    room.ratePlayer(token, candidate.accountId, true)
}

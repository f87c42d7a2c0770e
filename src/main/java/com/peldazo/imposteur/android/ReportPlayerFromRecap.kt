/*
 * Reports a review candidate's account through the room controller, with a fixed French reason
 * text for reports made from the recap.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.moderation.ReviewCandidate

internal suspend fun reportPlayerFromRecap(room: RoomController, token: String, candidate: ReviewCandidate) {
    room.reportPlayer(token, candidate.accountId, "Signalement depuis le récapitulatif Android")
}

/*
 * Orders player summaries by score from highest to lowest by swapping the arguments to
 * compareValues.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.room.RoomPlayerSummary

internal class ScoreDescendingComparator : Comparator<RoomPlayerSummary> {
    /**
     * Equal scores compare as 0.
     */
    override fun compare(a: RoomPlayerSummary, b: RoomPlayerSummary): Int = compareValues(b.score, a.score)
}

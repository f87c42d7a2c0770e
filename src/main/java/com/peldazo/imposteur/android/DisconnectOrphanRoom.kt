package com.peldazo.imposteur.android

import io.livekit.android.room.Room

/** Disconnects the [orphan] Room, capturing any failure in the result. */
internal fun disconnectOrphanRoom(orphan: Room): Result<Unit> = runCatching { orphan.disconnect() }

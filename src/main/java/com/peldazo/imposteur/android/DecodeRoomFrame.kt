/*
 * Turns one text frame into a RoomController.DecodedFrame by switching on the decoded message kind
 * and parsing its payload with the controller's api.json into the matching typed value. Callers
 * then act on whichever variant comes back.
 */
package com.peldazo.imposteur.android

import com.peldazo.imposteur.protocol.MessageKind
import com.peldazo.imposteur.protocol.ProtocolCodec
import com.peldazo.imposteur.room.RoomChatHistory
import com.peldazo.imposteur.room.RoomChatMessage
import com.peldazo.imposteur.room.RoomPrivateState
import com.peldazo.imposteur.room.RoomSnapshot

/** Decode one WS frame without touching Room/LiveKit state. */
internal fun RoomController.decodeRoomFrame(text: String): RoomController.DecodedFrame {
    // Nothing here catches exceptions, so any failure while decoding reaches the caller.
    val msg = ProtocolCodec.decode(text)
    return when (msg.kind) {
        MessageKind.ROOM_EVENT -> {
            // Only events keep msg.revision next to the snapshot, and the other variants drop it.
            RoomController.DecodedFrame.Event(
                revision = msg.revision,
                snapshot = api.json.decodeFromJsonElement(
                    RoomSnapshot.serializer(), msg.payload,
                ),
            )
        }

        MessageKind.CHAT_MESSAGE -> {
            RoomController.DecodedFrame.Chat(
                message = api.json.decodeFromJsonElement(
                    RoomChatMessage.serializer(), msg.payload,
                ),
            )
        }

        // Only the message list inside the history wrapper is kept.
        MessageKind.CHAT_HISTORY -> RoomController.DecodedFrame.History(
            messages = api.json.decodeFromJsonElement(
                RoomChatHistory.serializer(), msg.payload,
            ).messages,
        )

        MessageKind.ROOM_PRIVATE_STATE -> {
            RoomController.DecodedFrame.PrivateState(
                state = api.json.decodeFromJsonElement(
                    RoomPrivateState.serializer(), msg.payload,
                ),
            )
        }

        // Error payloads pass through undecoded, and every unlisted kind becomes Ignored rather
        // than failing.
        MessageKind.ERROR -> RoomController.DecodedFrame.Failure(msg.payload)
        else -> RoomController.DecodedFrame.Ignored
    }
}

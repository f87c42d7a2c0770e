/*
 * Declares the protocol's message kinds, serialized through a dedicated serializer.
 */
package com.peldazo.imposteur.protocol

import kotlinx.serialization.Serializable

/**
 * UNKNOWN is given to that serializer as its fallback value.
 */
@Serializable(with = MessageKindSerializer::class)
enum class MessageKind { HELLO, SNAPSHOT, PRIVATE_ROLE, DEVICE_CLAIM, READY, VOTE, ROOM_COMMAND, ROOM_EVENT, ROOM_PRIVATE_STATE, CHAT_SEND, CHAT_MESSAGE, CHAT_HISTORY, ERROR, UNKNOWN }
